/*
 * Holds the optional resolver that picks the save directory for a browser upload. Without one, it
 * falls back to the receive storage's folder directory.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.path;

import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

/**
 * Where files uploaded from the browser are saved. The app installs a PathResolver (directory per
 * file type); the server asks getSavePath for each upload's file name.
 */
public class SavePathManager {
    private static SavePathManager instance;

    /**
     * Volatile so that a resolver installed on one thread is seen by the server threads that ask
     * for paths.
     */
    private volatile PathResolver pathResolver;

    private SavePathManager() {
    }

    public static SavePathManager getInstance() {
        if (instance == null) {
            synchronized (SavePathManager.class) {
                if (instance == null) {
                    instance = new SavePathManager();
                }
            }
        }
        return instance;
    }

    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

    /** The directory for an uploaded file of this name; the generic folder dir until a resolver is set. */
    public String getSavePath(String fileName) {
        // Read once into a local so the null test and the call use the same resolver, even if
        // setPathResolver runs in between; setting null restores the fallback.
        PathResolver resolver = pathResolver;
        return resolver != null ? resolver.resolve(fileName) : StoragePaths.getInstance().getFolderDir();
    }

    public interface PathResolver {
        /** @param fileType the uploaded file's name (its extension decides the type) */
        String resolve(String fileType);
    }
}
