/*
 * A singleton that relays six remote-camera events to CameraListener objects. Every notify method
 * builds a visitor for one callback and sends it through the private dispatch. dispatch uses the
 * inherited forEachListenerOnMain, so all callbacks run on the main thread whichever server thread
 * raised them. CameraListener supplies empty defaults, so a screen can handle only the events it
 * shows.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.handler;


import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Remote-camera events raised by the server while a browser drives the phone camera. Listeners
 * are called on the main thread (they open screens, show dialogs and badges).
 */
public class CameraEvents extends BaseListenerManager<CameraEvents.CameraListener> {
    private static final CameraEvents INSTANCE = new CameraEvents();

    private CameraEvents() {
    }

    public static CameraEvents getEvent() {
        return INSTANCE;
    }

    /**
     * @param switchWebCamera true when the browser switched cameras, false when it opened one
     */
    public void notifyCameraOpened(final boolean switchWebCamera) {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onCameraOpened(switchWebCamera);
            }
        });
    }

    /**
     * @param sourceType 0 saved for the PC, any other value saved on the phone
     * @param path       the saved photo
     */
    public void notifyPhotoTaken(final int sourceType, final String path) {
        // Both arguments are captured by the visitor because the listeners run on the main thread,
        // not on the caller's thread.
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onPhotoTaken(sourceType, path);
            }
        });
    }

    public void notifyFlashToggled(final boolean on) {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onFlashToggled(on);
            }
        });
    }

    public void notifyAutoFocusSettingTapped() {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onAutoFocusSettingTapped();
            }
        });
    }

    public void notifyQualitySettingTapped() {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onQualitySettingTapped();
            }
        });
    }

    public void notifyCameraOpenFailed() {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((CameraListener) listener).onCameraOpenFailed();
            }
        });
    }

    /**
     * The one place where the thread for these callbacks is chosen. Changing it here changes all
     * six events together.
     */
    private void dispatch(final ListenerVisitor visitor) {
        forEachListenerOnMain(visitor);
    }

    /**
     * Override the events of interest; the others do nothing.
     */
    public abstract static class CameraListener {
        public void onCameraOpened(boolean switchWebCamera) {
        }

        public void onPhotoTaken(int sourceType, String path) {
        }

        public void onFlashToggled(boolean on) {
        }

        public void onAutoFocusSettingTapped() {
        }

        public void onQualitySettingTapped() {
        }

        public void onCameraOpenFailed() {
        }
    }
}
