/*
 * An event channel for QR share requests; its listeners are reached through the inherited
 * forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.qrshare;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * QR-share events raised by the server. SEND_FILE_EVENT fires when a phone that scanned the share
 * QR code asks for the shared file. Listeners are called on the thread that raised the event.
 */
public class QrShareEvents extends BaseListenerManager<QrShareEvents.QrShareListener> {
    /**
     * A public constant instead of a getInstance method. The private constructor keeps it the only
     * instance.
     */
    public static final QrShareEvents SEND_FILE_EVENT = new QrShareEvents();

    private QrShareEvents() {
    }

    /**
     * Carries no file or requester details, so the listener must already know what is being
     * shared.
     */
    public void notifySendFile() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((QrShareListener) listener).onSendFile();
            }
        });
    }

    public interface QrShareListener {
        void onSendFile();
    }
}
