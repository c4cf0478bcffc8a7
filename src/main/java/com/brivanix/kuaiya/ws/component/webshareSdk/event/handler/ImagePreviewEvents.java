/*
 * A singleton that relays an argument-free image preview event to ImagePreviewListener objects
 * through the inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.handler;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised by the server when the browser previews an image. Listeners are called on the thread
 * that raised the event.
 */
public class ImagePreviewEvents extends BaseListenerManager<ImagePreviewEvents.ImagePreviewListener> {
    private static final ImagePreviewEvents INSTANCE = new ImagePreviewEvents();

    private ImagePreviewEvents() {
    }

    public static ImagePreviewEvents getEvent() {
        return INSTANCE;
    }

    /**
     * Carries no image path, so listeners learn only that a preview happened, once per call.
     */
    public void notifyImagePreview() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((ImagePreviewListener) listener).onImagePreview();
            }
        });
    }

    public interface ImagePreviewListener {
        void onImagePreview();
    }
}
