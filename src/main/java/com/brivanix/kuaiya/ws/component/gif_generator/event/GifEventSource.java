/*
 * A process-wide listener registry for a single event, built on BaseListenerManager. getInstance
 * lazily creates the shared instance, and notifyGifCreated visits each registered listener and
 * calls onGifCreated. onRelease drops the instance, so the next getInstance builds a new one.
 */
package com.brivanix.kuaiya.ws.component.gif_generator.event;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Tells listeners that a GIF was generated. GifGenerator fires it once per GIF written.
 */
public class GifEventSource extends BaseListenerManager<GifEventSource.GifEventListener> {

    private static GifEventSource instance;

    public static GifEventSource getInstance() {
        if (instance == null) {
            synchronized (GifEventSource.class) {
                if (instance == null) {
                    instance = new GifEventSource();
                }
            }
        }
        return instance;
    }

    public void notifyGifCreated() {
        // Listeners arrive as Object and are cast, so anything registered here must implement
        // GifEventListener.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((GifEventListener) listener).onGifCreated();
            }
        });
    }

    @Override
    protected void onRelease() {
        instance = null;
    }

    public interface GifEventListener {
        void onGifCreated();
    }
}
