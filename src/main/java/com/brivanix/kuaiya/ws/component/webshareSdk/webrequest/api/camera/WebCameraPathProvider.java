/*
 * Keeps the single app-supplied PathProvider in a static field that register replaces and getPath
 * reads. getPath passes the source type through unchanged and gives null until a provider exists.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.api.camera;

/**
 * Where photos taken with the remote (browser-driven) camera are saved. The app registers the
 * provider; the camera request handler asks it for each new photo.
 */
public final class WebCameraPathProvider {

    private static volatile PathProvider provider;

    private WebCameraPathProvider() {
    }

    /** Replaces any earlier provider. */
    public static void register(PathProvider pathProvider) {
        provider = pathProvider;
    }

    /**
     * @return the file path for a new photo of this source, or null while no provider is
     * registered
     */
    public static String getPath(int sourceType) {
        // Read once into a local, so a register on another thread between the null check and the
        // call cannot change which provider answers.
        PathProvider current = provider;
        return current != null ? current.getPath(sourceType) : null;
    }

    public interface PathProvider {
        /**
         * @param sourceType 0 for the PC camera page, other values for the web camera
         */
        String getPath(int sourceType);
    }
}
