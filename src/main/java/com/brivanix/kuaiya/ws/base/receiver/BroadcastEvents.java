/*
 * Process-wide singleton that owns a WsReceiver and fans each broadcast it gets out to the
 * registered BroadcastListeners. getInstance builds it on first use, which registers the receiver
 * on the application context. When the listener manager calls onRelease, the receiver is
 * unregistered and the instance dropped, so the next getInstance registers a fresh one. Listener
 * storage and iteration come from BaseListenerManager.
 */
package com.brivanix.kuaiya.ws.base.receiver;

import android.content.Context;
import android.content.Intent;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Hands the Wi-Fi and connectivity broadcasts WsReceiver gets to every listener, on the main
 * thread. The receiver is registered from creation until the last listener leaves.
 */
public class BroadcastEvents extends BaseListenerManager<BroadcastEvents.BroadcastListener> {
    private static BroadcastEvents instance;

    private final Context context;
    /**
     * Field initializers run before the constructor body, so the receiver already exists when the
     * constructor registers it.
     */
    private final WsReceiver receiver = new WsReceiver(this);

    private BroadcastEvents() {
        context = AppContext.getInstance().getContext();
        // Registered on the application context, so the registration is not tied to any activity's
        // lifetime.
        context.registerReceiver(receiver, WsReceiver.createFilter());
    }

    /**
     * Synchronized on the class, the same lock onRelease takes, so creating and releasing cannot
     * interleave.
     */
    public static synchronized BroadcastEvents getInstance() {
        if (instance == null) {
            instance = new BroadcastEvents();
        }
        return instance;
    }

    void dispatch(final Intent intent) {
        // The action is read once and handed to each listener together with the intent; it is null
        // for an intent without one.
        final String action = intent.getAction();
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((BroadcastListener) listener).onBroadcast(intent, action);
            }
        });
    }

    @Override
    protected void onRelease() {
        // Clearing the field makes the next getInstance build and register a new instance instead
        // of returning this released one.
        synchronized (BroadcastEvents.class) {
            context.unregisterReceiver(receiver);
            instance = null;
        }
    }

    public interface BroadcastListener {
        void onBroadcast(Intent intent, String action);
    }
}
