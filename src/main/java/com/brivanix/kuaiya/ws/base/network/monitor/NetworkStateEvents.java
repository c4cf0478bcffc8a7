/*
 * Listens for the system's hotspot state broadcast and forwards the previous and new state to each
 * NetworkStateListener. The first getInstance registers the receiver on the application context.
 * onRelease unregisters it and clears the singleton under the class lock that getInstance also
 * takes, so a later getInstance registers again. The receiver runs on the main thread, so
 * listeners are called there.
 */
package com.brivanix.kuaiya.ws.base.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Reports every change of the hotspot state (WifiManager.WIFI_AP_STATE_*: 10 disabling,
 * 11 disabled, 12 enabling, 13 enabled, 14 failed) with the state before and after. It listens
 * from its creation until its last listener leaves.
 */
public class NetworkStateEvents extends BaseListenerManager<NetworkStateEvents.NetworkStateListener> {
    /** WifiManager.WIFI_AP_STATE_CHANGED_ACTION and its extras, hidden from apps. */
    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    private static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";
    /** WifiManager.WIFI_AP_STATE_FAILED, used when an extra is missing. */
    private static final int WIFI_AP_STATE_FAILED = 14;

    private static NetworkStateEvents instance;

    /**
     * Held so that onRelease unregisters from the same context the receiver was registered on.
     */
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reports that side as failed; an intent carrying only wifi_state 13
            // gives onStateChanged(14, 13).
            final int before = intent.getIntExtra(EXTRA_PREVIOUS_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);
            final int after = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);
            // Listeners get both values, so they can react to a transition such as 12 to 13 rather
            // than to the new state alone.
            forEachListener(new ListenerVisitor() {
                @Override
                public void visit(Object listener) {
                    ((NetworkStateListener) listener).onStateChanged(before, after);
                }
            });
        }
    };

    private NetworkStateEvents() {
        context = AppContext.getInstance().getContext();
        context.registerReceiver(receiver, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
    }

    public static synchronized NetworkStateEvents getInstance() {
        if (instance == null) {
            instance = new NetworkStateEvents();
        }
        return instance;
    }

    @Override
    protected void onRelease() {
        synchronized (NetworkStateEvents.class) {
            context.unregisterReceiver(receiver);
            instance = null;
        }
    }

    public interface NetworkStateListener {
        void onStateChanged(int before, int after);
    }
}
