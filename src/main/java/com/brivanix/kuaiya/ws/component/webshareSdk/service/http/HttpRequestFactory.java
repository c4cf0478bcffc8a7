/*
 * Builds the base URL a browser uses to reach the web-share server on each network. Each getter
 * takes this device's address from one network source and passes it to createUrl. createUrl joins
 * the address with WsServerConfig's HTTP port, or gives "" when there is no usable address.
 * fetchShareUrl first polls the hotspot until it is active, stops starting, or the deadline
 * passes; nothing is kept between calls.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.service.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.component.server.WsServerConfig;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

/**
 * Base URLs of the web-share server as a browser on each network reaches it,
 * "http://&lt;this device's address on that network&gt;:&lt;HTTP port&gt;"; "" while the device has
 * no address there.
 */
public class HttpRequestFactory {
    /**
     * The unspecified IPv4 address counts the same as an empty one: the interface has no address
     * yet.
     */
    private static final String NO_ADDRESS = "0.0.0.0";
    /** How long fetchShareUrl waits for a hotspot that is still starting. */
    private static final long HOTSPOT_WAIT_MILLIS = 10000L;
    /**
     * With the 10 s deadline, the wait loop checks the hotspot at most about 50 times.
     */
    private static final long HOTSPOT_POLL_MILLIS = 200L;

    private HttpRequestFactory() {
    }

    /** On the Wi-Fi network the device is connected to. */
    public static String getWlanUrl() {
        return createUrl(WifiUtils.getIpAddress());
    }

    /** On the Wi-Fi Direct group this device owns. */
    public static String getWifiDirectUrl() {
        return createUrl(WifiDirectManager.getInstance().getDeviceAddress());
    }

    /** On this device's hotspot. */
    public static String getWifiApUrl() {
        return createUrl(WifiApManager.INSTANCE.getGatewayIp());
    }

    /**
     * On the network of the current link, or without a link the first of Wi-Fi, hotspot, Wi-Fi
     * Direct, Ethernet that is up (ConnectionManager.getLocalIp()).
     */
    public static String createUrl() {
        return createUrl(ConnectionManager.getInstance().getLocalIp());
    }

    /**
     * On this device's hotspot, waiting (blocking, at most 10 s) while the hotspot is still
     * starting; "" when it is not up then. Call it off the main thread.
     */
    public static String fetchShareUrl() {
        // elapsedRealtime is monotonic, so a change of the wall clock cannot stretch or cut the
        // wait.
        long deadline = SystemClock.elapsedRealtime() + HOTSPOT_WAIT_MILLIS;
        // Waits only while the hotspot is not active but still starting; a hotspot that is off and
        // not starting gives "" at once.
        while (!WifiApManager.INSTANCE.isActive() && WifiApManager.INSTANCE.isStarting()
                && SystemClock.elapsedRealtime() < deadline) {
            try {
                Thread.sleep(HOTSPOT_POLL_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it, then stops waiting; the
                // result follows the hotspot state at that moment.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return WifiApManager.INSTANCE.isActive() ? getWifiApUrl() : "";
    }

    private static String createUrl(String ip) {
        if (TextUtils.isEmpty(ip) || NO_ADDRESS.equals(ip)) {
            return "";
        }
        return "http://" + ip + ":" + WsServerConfig.getHttpPort();
    }
}
