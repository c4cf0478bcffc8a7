/*
 * A singleton that relays texts from the browser to ClipboardListener objects. notifySendText
 * wraps the text in a visitor run by the inherited forEachListenerOnMain.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.handler;


import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised by the server when the browser sends a text to the phone. Listeners are called on the
 * main thread (they add the message to the message list and copy it to the clipboard).
 */
public class ClipboardEvents extends BaseListenerManager<ClipboardEvents.ClipboardListener> {
    private static final ClipboardEvents INSTANCE = new ClipboardEvents();

    private ClipboardEvents() {
    }

    public static ClipboardEvents getEvent() {
        return INSTANCE;
    }

    /**
     * The text is passed as received. Empty or repeated texts are not filtered here, so each call
     * reaches every listener.
     */
    public void notifySendText(final String text) {
        final ListenerVisitor visitor = new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((ClipboardListener) listener).onSendText(text);
            }
        };
        forEachListenerOnMain(visitor);
    }

    public interface ClipboardListener {
        void onSendText(String text);
    }
}
