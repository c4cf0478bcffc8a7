/*
 * Singleton listener list that passes the sender id of each browser text message to every
 * registered Listener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.server.event;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised when a text message arrives from the linked browser. Listeners are called on the thread
 * that raised the event.
 */
public class MessageReceivedEvent extends BaseListenerManager<MessageReceivedEvent.Listener> {
    /**
     * Created eagerly at class load, so getTarget needs no locking.
     */
    private static final MessageReceivedEvent TARGET = new MessageReceivedEvent();

    private MessageReceivedEvent() {
    }

    public static MessageReceivedEvent getTarget() {
        return TARGET;
    }

    /**
     * @param bindWho who sent the message (the browser's id)
     */
    public void notifyReceived(final String bindWho) {
        // bindWho is final so the anonymous visitor can capture it; each listener is cast to the
        // Listener type this manager is declared for.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onReceived(bindWho);
            }
        });
    }

    public interface Listener {
        void onReceived(String bindWho);
    }
}
