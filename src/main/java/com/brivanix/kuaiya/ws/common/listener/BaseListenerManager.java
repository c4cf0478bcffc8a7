/*
 * Keeps a copy-on-write list of listeners of type L and delivers events by passing a visitor over
 * it, either on the caller's thread or on the main thread. Every add or remove copies the list, so
 * a running loop keeps its snapshot and never throws ConcurrentModificationException.
 * removeListener calls onRelease exactly when it takes out the last entry.
 */
package com.brivanix.kuaiya.ws.common.listener;

import android.os.Looper;

import com.brivanix.kuaiya.ws.base.thread.UiHandler;

import com.brivanix.kuaiya.ws.common.event.EventSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the notifier singletons: holds the listeners and hands each of them to a visitor.
 * Listeners may be added or removed while a dispatch is running; the dispatch keeps going over
 * the list as it was when it started. When the last listener is removed, onRelease is called so a
 * singleton can drop its instance.
 */
public abstract class BaseListenerManager<L> implements EventSource<L> {

    private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener already present is not added twice.
     */
    @Override
    public synchronized void addListener(L listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public synchronized void removeListener(L listener) {
        // remove returns false for a listener that was never added, so removing an absent listener
        // from an already empty list does not call onRelease again.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            onRelease();
        }
    }

    /**
     * Calls the visitor once for every listener, in the order they were added, on the calling
     * thread.
     */
    protected void forEachListener(ListenerVisitor visitor) {
        for (L listener : listeners) {
            visitor.visit(listener);
        }
    }

    /**
     * Like forEachListener, but on the main thread: at once when called there, else posted to it.
     */
    protected void forEachListenerOnMain(final ListenerVisitor visitor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            forEachListener(visitor);
        } else {
            // Off the main thread the visitor runs later, so it sees the listener list as it is
            // when the posted runnable runs, not as it was at this call.
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    forEachListener(visitor);
                }
            });
        }
    }

    /**
     * Called after the last listener was removed. Singletons override it to reset their instance.
     */
    protected void onRelease() {
    }

    public interface ListenerVisitor {
        void visit(Object listener);
    }
}
