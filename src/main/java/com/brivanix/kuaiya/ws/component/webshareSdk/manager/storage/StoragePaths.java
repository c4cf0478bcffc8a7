/*
 * Builds the web root path from the app's files dir and forwards every category path to the
 * receive StoragePaths. Each value is computed again on every call.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;

/**
 * Directories of the web-share SDK: the web root served to the browser (the unpacked root.zip, in
 * the app's private files dir) and the inbox category directories. The category directories are
 * the app's receive directories (ws.component.storage.StoragePaths, one per file type), the same
 * ones the upload save path resolves to, so files the browser uploads show in the inbox.
 */
public class StoragePaths {
    private static StoragePaths instance;

    private StoragePaths() {
    }

    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }

    /**
     * Fully qualified because this class has the same simple name, StoragePaths, as the receive
     * storage class it delegates to.
     */
    private static com.brivanix.kuaiya.ws.component.storage.StoragePaths receive() {
        return com.brivanix.kuaiya.ws.component.storage.StoragePaths.getInstance();
    }

    /** The web root directory (not created here). */
    public String getSharePath() {
        // Recomputed from the application context on every call, so it needs AppContext to be set.
        return AppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "webroot";
    }

    public String getImagePath() {
        return receive().getPhotoDir();
    }

    public String getAudioPath() {
        return receive().getMusicDir();
    }

    public String getVideoPath() {
        return receive().getVideoDir();
    }

    public String getApkPath() {
        return receive().getAppDir();
    }

    public String getDocPath() {
        return receive().getDocumentDir();
    }

    /**
     * Archives map to the zip directory, and getOtherPath to the generic folder directory, the
     * same fallback SavePathManager uses.
     */
    public String getArchivePath() {
        return receive().getZipDir();
    }

    public String getOtherPath() {
        return receive().getFolderDir();
    }
}
