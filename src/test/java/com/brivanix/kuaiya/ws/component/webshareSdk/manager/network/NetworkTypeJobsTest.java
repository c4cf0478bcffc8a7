package com.brivanix.kuaiya.ws.component.webshareSdk.manager.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The link network type: the best type when the chosen one is down, and the choice kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTypeJobsTest {

    @Test
    public void bestTypeFollowsTheNetworkThatIsUpAndTheChoiceIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        assertFalse(WifiUtils.isWifiConnected());
        NetworkTypeManager types = NetworkTypeManager.getInstance();

        // hotspot chosen but off, Wi-Fi Direct connected: Wi-Fi Direct is the best type
        NetworkInfo p2p = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
        // A Wi-Fi Direct manager left by an earlier test listens on that test's application.
        java.lang.reflect.Field instance = WifiDirectManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiDirectManager.getInstance();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, p2p));
        shadowOf(Looper.getMainLooper()).idle();
        types.setNetworkType(1);
        assertFalse(types.isCurrentTypeAvailable());
        assertEquals(2, types.getBestNetworkType());

        // the choice is written on stop and read back by the next start
        types.setNetworkType(2);
        types.stopListening();
        assertEquals(2, app.getSharedPreferences("pref_name_linkfragment", 0).getInt("pref_key_networktype", -1));
    }
}
