/*
 * Singleton tracking the chosen network type (0 Wi-Fi, 1 hotspot, 2 Wi-Fi Direct, 3 Ethernet,
 * going by isTypeAvailable), read from shared preferences when first built and written back by
 * stopListening(). startListening() turns Wi-Fi and connectivity broadcasts, connectivity events
 * and network-state events into NetworkChangeNotifier.refresh() calls. getAvailableTypes() lists
 * the types this device supports, and getBestNetworkType() chooses a type whose network is up.
 * ConnectionManager checks isCurrentTypeAvailable() to decide whether to drop a session.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.network;

import android.content.Intent;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.monitor.ConnectivityEvents;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkStateEvents;
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.base.receiver.BroadcastEvents;
import com.brivanix.kuaiya.ws.base.receiver.WsReceiver;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;

import java.util.ArrayList;

public class NetworkTypeManager {
    private static NetworkTypeManager instance;
    private EventBus eventBus;
    private int networkType;
    private ArrayList<Integer> availableTypes;

    private NetworkTypeManager() {
        // Defaults to 0 when no type was ever saved.
        this.networkType = WebShareSdk.getInstance().getApplication().getSharedPreferences("pref_name_linkfragment", 0).getInt("pref_key_networktype", 0);
    }

    public static NetworkTypeManager getInstance() {
        if (instance == null) {
            synchronized (NetworkTypeManager.class) {
                if (instance == null) {
                    instance = new NetworkTypeManager();
                }
            }
        }
        return instance;
    }

    public void startListening() {
        this.eventBus = new EventBus();
        this.eventBus.register(BroadcastEvents.getInstance(), new BroadcastEvents.BroadcastListener() {
            @Override
            public void onBroadcast(Intent intent, String action) {
                // Other broadcast actions are ignored.
                if (WsReceiver.isWifiAction(action) || WsReceiver.isConnectivityAction(action)) {
                    NetworkChangeNotifier.getInstance().refresh();
                }
            }
        });
        this.eventBus.register(ConnectivityEvents.getInstance(), new ConnectivityEvents.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean isConnected) {
                NetworkChangeNotifier.getInstance().refresh();
            }
        });
        this.eventBus.register(NetworkStateEvents.getInstance(), new NetworkStateEvents.NetworkStateListener() {
            @Override
            public void onStateChanged(int before, int after) {
                NetworkChangeNotifier.getInstance().refresh();
            }
        });
    }

    public ArrayList<Integer> getAvailableTypes() {
        // Built once and cached; 0 and 3 always stay, 1 and 2 are dropped when the device lacks
        // hotspot or Wi-Fi Direct support.
        if (this.availableTypes == null) {
            this.availableTypes = new ArrayList<>(4);
            this.availableTypes.add(0);
            this.availableTypes.add(1);
            this.availableTypes.add(2);
            this.availableTypes.add(3);
            if (!HotspotSupport.isSupported()) {
                // Integer.valueOf makes this remove the value 1, not the element at index 1.
                this.availableTypes.remove(Integer.valueOf(1));
            }

            if (!ActivityManagers.isWifiDirectSupported(WebShareSdk.getInstance().getApplication())) {
                this.availableTypes.remove(Integer.valueOf(2));
            }
        }

        return this.availableTypes;
    }

    // Keeps the saved type while its network is up, otherwise falls back to another usable type
    public int getBestNetworkType() {
        int bestType = 0;
        int networkType = this.getNetworkType();
        boolean wifiConnected = WifiUtils.isWifiConnected();
        boolean wifiDirectConnected = WifiDirectManager.getInstance().isConnected();
        boolean hotspotEnabled = WifiApManager.INSTANCE.isActive();
        // The saved type is kept only for 0, 1 or 2 with its network up; a saved 3 is never kept.
        if (networkType == 0 && wifiConnected || networkType == 2 && wifiDirectConnected || networkType == 1 && hotspotEnabled) {
            bestType = networkType;
        } else if (!wifiConnected) {
            if (!wifiDirectConnected) {
                if (hotspotEnabled) {
                    return 1;
                }

                // With nothing connected, a right-to-left layout prefers 2, then 1, while a
                // left-to-right layout prefers 1, then 2; 0 if neither is supported. Example:
                // left-to-right, hotspot supported gives 1.
                if (LayoutUtils.Companion.isRtl()) {
                    if (!this.getAvailableTypes().contains(2)) {
                        if (!this.getAvailableTypes().contains(1)) {
                            return bestType;
                        }

                        return 1;
                    }
                } else if (this.getAvailableTypes().contains(1)) {
                    return 1;
                } else if (!this.getAvailableTypes().contains(2)) {
                    return bestType;
                }
            }

            // Reached when Wi-Fi Direct is connected, or when nothing is up and the layout order
            // chose type 2.
            bestType = 2;
        }

        return bestType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public boolean isTypeAvailable(int type) {
        boolean available = false;
        // Any type outside 0 to 3 counts as unavailable.
        switch (type) {
            case 0:
                available = WifiUtils.isWifiConnected();
                break;
            case 1:
                available = WifiApManager.INSTANCE.isActive();
                break;
            case 2:
                available = WifiDirectManager.getInstance().isConnected();
                break;
            case 3:
                available = NetworkHelper.isEthernetConnected();
        }

        return available;
    }

    public boolean isCurrentTypeAvailable() {
        return this.isTypeAvailable(this.getNetworkType());
    }

    /**
     * Uses the same preferences file and key the constructor reads; apply() writes in the
     * background.
     */
    private void saveNetworkType() {
        SharedPreferences preferences = WebShareSdk.getInstance().getApplication().getSharedPreferences("pref_name_linkfragment", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pref_key_networktype", this.networkType);
        editor.apply();
    }

    public void stopListening() {
        try {
            // Saves before unregistering so the chosen type persists even if unregistering throws.
            this.saveNetworkType();
            eventBus.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
