/*
 * Holds a lazily created, process-wide registry of DiscoverListener objects. notifyListeners calls
 * onDiscover on each listener the base class visits. Releasing it drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.brivanix.kuaiya.web.ui.discover;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

public class DiscoverNotifier extends BaseListenerManager<DiscoverNotifier.DiscoverListener> {
    private static DiscoverNotifier instance;

    public interface DiscoverListener {
        void onDiscover();
    }

    public static DiscoverNotifier getInstance() {
        if (instance == null) {
            synchronized (DiscoverNotifier.class) {
                // Checked again inside the lock so that two threads passing the first check create
                // only one instance.
                if (instance == null) {
                    instance = new DiscoverNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyListeners() {
        forEachListener(new BaseListenerManager.ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((DiscoverListener) listener).onDiscover();
            }
        });
    }

    @Override
    protected void onRelease() {
        instance = null;
    }
}
