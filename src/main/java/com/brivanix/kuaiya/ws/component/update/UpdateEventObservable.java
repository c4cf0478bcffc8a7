/*
 * Lazily created singleton that passes update-check events to its listeners.
 * ShareStateNotifier.runCheck calls the package-private notify methods in order. Each method wraps
 * its call in a visitor, which forEachListener applies to every registered Listener.
 */
package com.brivanix.kuaiya.ws.component.update;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Reports the steps of an update check (see ShareStateNotifier.checkUpdate) to its listeners, on
 * the checking thread.
 */
public class UpdateEventObservable extends BaseListenerManager<UpdateEventObservable.Listener> {
    private static UpdateEventObservable instance;

    private UpdateEventObservable() {
    }

    /**
     * Synchronized so that concurrent first calls from the UI and worker threads still share one
     * instance.
     */
    public static synchronized UpdateEventObservable getInstance() {
        if (instance == null) {
            instance = new UpdateEventObservable();
        }
        return instance;
    }

    /**
     * Package-private, so only classes in this package can raise these events.
     */
    void notifyChecking() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onChecking();
            }
        });
    }

    void notifyNetworkError() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onNetworkError();
            }
        });
    }

    /**
     * info is passed on as it is, including null for an unreadable answer.
     */
    void notifyResult(final UpdateInfo info) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onResult(info);
            }
        });
    }

    public interface Listener {
        /** The server could not be reached. */
        void onNetworkError();

        /** A check has started. */
        void onChecking();

        /** The server answered; info is null when its answer could not be read. */
        void onResult(UpdateInfo info);
    }
}
