/*
 * Forwards server state codes to registered MessageHolder listeners. notifyStateChanged wraps the
 * code in a visitor, and the inherited forEachListenerOnMain runs that visitor for each holder.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event;


import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Link-page state messages from the server (state 2: the link page must be reloaded). Listeners
 * are called on the main thread because they reload views.
 */
public class MessageAdapter extends BaseListenerManager<MessageAdapter.MessageHolder> {
    private static final MessageAdapter INSTANCE = new MessageAdapter();

    private MessageAdapter() {
    }

    public static MessageAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * Every code is passed through unfiltered, repeats of the same state included. Holders decide
     * which codes they act on.
     */
    public void notifyStateChanged(final int state) {
        final ListenerVisitor visitor = new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((MessageHolder) listener).onStateChanged(state);
            }
        };
        forEachListenerOnMain(visitor);
    }

    public interface MessageHolder {
        void onStateChanged(int state);
    }
}
