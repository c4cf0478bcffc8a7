/*
 * Broadcast receiver that only forwards: every intent it gets goes unchanged to
 * BroadcastEvents.dispatch. It also builds the action filter BroadcastEvents registers it with,
 * and offers static checks for sorting those actions into Wi-Fi and connectivity events.
 */
package com.brivanix.kuaiya.ws.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Receives the Wi-Fi and connectivity broadcasts and hands each to the BroadcastEvents that
 * registered it.
 */
public class WsReceiver extends BroadcastReceiver {
    private final BroadcastEvents events;

    /**
     * Package-private, so only classes in this package, such as BroadcastEvents, can create one
     * bound to a dispatcher.
     */
    WsReceiver(BroadcastEvents events) {
        this.events = events;
    }

    /**
     * The actions this receiver is registered for.
     */
    static IntentFilter createFilter() {
        // Three actions: Wi-Fi switched on or off, a change in the Wi-Fi connection's state, and
        // general connectivity changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    /**
     * Wi-Fi switched on or off, or its connection changed.
     */
    public static boolean isWifiAction(String action) {
        // The constant is the receiver of equals, so a null action gives false instead of
        // throwing.
        return WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action);
    }

    /**
     * True only for the general connectivity change; the two Wi-Fi actions give false here.
     */
    public static boolean isConnectivityAction(String action) {
        return ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No filtering here and the Context argument is unused; telling actions apart is left to
        // each listener.
        events.dispatch(intent);
    }
}
