/*
 * A singleton that relays a free-form event type and its origin to Listener objects through the
 * inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.source;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * General file-operation events (delete, install, uninstall, ...), raised by the user on the
 * phone or by the browser. Listeners are called on the thread that raised the event.
 */
public class EventSource extends BaseListenerManager<EventSource.Listener> {
    private static final EventSource INSTANCE = new EventSource();

    private EventSource() {
    }

    public static EventSource getInstance() {
        return INSTANCE;
    }

    /**
     * @param eventType what happened
     * @param fromUser  true when the user did it on the phone, false when it came from the browser
     */
    public void notifyEvent(final String eventType, final boolean fromUser) {
        // The event type is a plain string with no fixed set of values here, so listeners must
        // compare it to the values their raisers use. An unknown type still reaches them.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onEvent(eventType, fromUser);
            }
        });
    }

    public interface Listener {
        void onEvent(String eventType, boolean fromUser);
    }
}
