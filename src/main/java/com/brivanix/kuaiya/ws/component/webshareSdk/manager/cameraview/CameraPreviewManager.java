package com.brivanix.kuaiya.ws.component.webshareSdk.manager.cameraview;

import com.brivanix.kuaiya.ws.component.camera.WsCameraManager;

/**
 * The phone camera's preview as streamed to the browser (remote camera). stop() ends the stream
 * when the link goes away; the camera itself stays with the screen that opened it.
 */
public class CameraPreviewManager {
    private static CameraPreviewManager instance;

    private CameraPreviewManager() {
    }

    public static CameraPreviewManager getInstance() {
        if (instance == null) {
            synchronized (CameraPreviewManager.class) {
                if (instance == null) {
                    instance = new CameraPreviewManager();
                }
            }
        }
        return instance;
    }

    public void stop() {
        WsCameraManager.getInstance().stopStreaming();
    }
}
