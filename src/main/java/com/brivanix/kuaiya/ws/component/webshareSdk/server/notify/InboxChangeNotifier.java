/*
 * Singleton listener list that passes each inbox change, as a path and an added flag, to every
 * registered InboxChangeListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.server.notify;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Announces changes of the inbox (files received from the browser, removed, renamed). InboxManager
 * raises it after each database change. Listeners are called on the thread that raised the event.
 */
public class InboxChangeNotifier extends BaseListenerManager<InboxChangeNotifier.InboxChangeListener> {
    /**
     * Created eagerly at class load, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final InboxChangeNotifier INSTANCE = new InboxChangeNotifier();

    private InboxChangeNotifier() {
    }

    public static InboxChangeNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * @param path  the file added or removed; "" when several files changed at once
     * @param added true when the file entered the inbox, false when it left it
     */
    public void notifyInboxChanged(final String path, final boolean added) {
        // path and added are final so the anonymous visitor can carry them to each listener, which
        // is cast to the declared listener type.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((InboxChangeListener) listener).onInboxChanged(path, added);
            }
        });
    }

    public interface InboxChangeListener {
        void onInboxChanged(String path, boolean added);
    }
}
