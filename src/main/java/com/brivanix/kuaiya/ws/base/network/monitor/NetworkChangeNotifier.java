/*
 * Collects the network types that are up into one list and pushes it to every listener. It
 * registers nothing itself: WifiDirectManager calls refresh on each broadcast and on each failed
 * group request, and other code may call it whenever it expects a change. Each type is checked on
 * its own, so several can be present at once.
 */
package com.brivanix.kuaiya.ws.base.network.monitor;

import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

import java.util.ArrayList;

/**
 * Tells its listeners which network types are up whenever something may have changed them:
 * 0 Wi-Fi connected, 1 hotspot on, 2 Wi-Fi Direct connected, 3 Ethernet or mobile data.
 */
public class NetworkChangeNotifier extends BaseListenerManager<NetworkChangeNotifier.NetworkChangeListener> {
    private static NetworkChangeNotifier instance;

    private NetworkChangeNotifier() {
    }

    public static synchronized NetworkChangeNotifier getInstance() {
        if (instance == null) {
            instance = new NetworkChangeNotifier();
        }
        return instance;
    }

    /**
     * Reads the current types and hands them to every listener on the calling thread.
     */
    public void refresh() {
        // Types are added in ascending order, so the list is sorted with no duplicates; Wi-Fi plus
        // mobile data gives [0, 3]. With nothing up, the empty list is still delivered.
        final ArrayList<Integer> types = new ArrayList<>(4);
        if (WifiUtils.isWifiConnected()) {
            types.add(0);
        }
        if (WifiApManager.INSTANCE.isActive()) {
            types.add(1);
        }
        if (WifiDirectManager.getInstance().isConnected()) {
            types.add(2);
        }
        if (NetworkHelper.isEthernetConnected()) {
            types.add(3);
        }
        // Every listener receives the same list object, so a listener that changes it affects the
        // listeners after it.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((NetworkChangeListener) listener).onNetworkChange(types);
            }
        });
    }

    public interface NetworkChangeListener {
        void onNetworkChange(ArrayList<Integer> types);
    }
}
