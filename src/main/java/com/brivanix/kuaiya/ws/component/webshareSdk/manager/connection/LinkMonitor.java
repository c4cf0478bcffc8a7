/*
 * Disconnects the browser link once the network it runs on is gone. start registers one receiver
 * for connectivity, Wi-Fi, hotspot and Wi-Fi Direct broadcasts. Each broadcast only reschedules a
 * single check on the main looper, so the check runs once broadcasts have been quiet for the
 * settle delay. The check compares ConnectionManager's link type with NetworkTypeManager and calls
 * disconnect when that type is down. start and stop are idempotent, and watching gates both the
 * registration and the check.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;

/**
 * Watches the network the current link runs on while a browser is linked. On every Wi-Fi,
 * hotspot, Wi-Fi Direct or connectivity broadcast it checks, after a short settle delay, whether
 * NetworkTypeManager still reports that network available, and disconnects the link through
 * ConnectionManager when it is gone.
 */
class LinkMonitor {
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /** Lets a network that drops for a moment (a Wi-Fi roam, a state broadcast burst) come back. */
    private static final long SETTLE_MILLIS = 3000L;

    private final Context context;
    /**
     * Posting on the main looper makes every check run on the main thread, whichever thread calls
     * start or stop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because check reads it on the main thread while start and stop may write it on
     * another thread.
     */
    private volatile boolean watching;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // watching is tested again here because a broadcast handled between removeCallbacks
            // and unregisterReceiver in stop could still post a check.
            if (watching && !isLinkNetworkAvailable()) {
                ConnectionManager.getInstance().disconnect();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removing before posting keeps at most one check pending: a burst of five broadcasts
            // within one second leads to a single check three seconds after the last one.
            handler.removeCallbacks(check);
            handler.postDelayed(check, SETTLE_MILLIS);
        }
    };

    LinkMonitor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        if (watching) {
            return;
        }
        watching = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WIFI_AP_STATE_CHANGED);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (!watching) {
            return;
        }
        watching = false;
        handler.removeCallbacks(check);
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Link types 1 Wi-Fi, 2 Wi-Fi Direct, 3 hotspot map to NetworkTypeManager types 0, 2, 1. Link
     * type 4 (hotspot flag set, no Wi-Fi: Ethernet or mobile data) needs Ethernet (type 3) or any
     * connected network.
     */
    private boolean isLinkNetworkAvailable() {
        NetworkTypeManager types = NetworkTypeManager.getInstance();
        switch (ConnectionManager.getInstance().getLinkType()) {
            case 1:
                return types.isTypeAvailable(0);
            case 2:
                return types.isTypeAvailable(2);
            case 3:
                return types.isTypeAvailable(1);
            case 4:
                return types.isTypeAvailable(3) || NetworkHelper.isConnected();
            default:
                // Unknown link types, including no link, count as available, so the monitor never
                // disconnects them.
                return true;
        }
    }
}
