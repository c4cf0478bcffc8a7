/*
 * Reads Wi-Fi client state from a WifiManager that is fetched through ActivityManagers on every
 * call, and reads connection state through isTransportConnected from NetworkHelper. getIpAddress
 * prefers WifiInfo's address and otherwise scans interfaces with findIpv4Address, skipping those
 * whose name starts with "p2p". getSsid removes quotes with stripQuotes before comparing.
 */
package com.brivanix.kuaiya.ws.base.network

import android.app.Activity
import android.content.Intent
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.provider.Settings
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.network.wifiap.stripQuotes
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * State of this device's Wi-Fi client connection.
 */
object WifiUtils {
    /** What WifiInfo reports while no network (or no permission to see it) is known. */
    private const val UNKNOWN_SSID = "<unknown ssid>"

    @JvmStatic
    fun isWifiConnected(): Boolean = isTransportConnected(NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isWifiEnabled(): Boolean = wifiManager().isWifiEnabled

    /**
     * The Wi-Fi address while Wi-Fi is connected, otherwise the address of the other active
     * interface (Ethernet or mobile data); "0.0.0.0" when there is none.
     */
    @JvmStatic
    fun getIpAddress(): String {
        val ip = wifiManager().connectionInfo?.ipAddress ?: 0
        if (ip != 0) {
            // WifiInfo holds the address in little-endian order.
            return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
        }
        // A WifiInfo address of 0 means there is no Wi-Fi address, so interfaces are scanned
        // instead, and the first match in enumeration order wins.
        return findIpv4Address { !it.name.startsWith("p2p") } ?: "0.0.0.0"
    }

    /**
     * The name of the connected Wi-Fi network without quotes, "" when none is known.
     */
    @JvmStatic
    fun getSsid(): String {
        val ssid = stripQuotes(wifiManager().connectionInfo?.ssid)
        // The comparison runs on the stripped value, so UNKNOWN_SSID must match it without quotes.
        return if (ssid == UNKNOWN_SSID) "" else ssid
    }

    @JvmStatic
    fun openWifiSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    private fun wifiManager(): WifiManager = ActivityManagers.getWifiManager(AppContext.getInstance().context)
}

/**
 * The first IPv4 address of an interface that is up, not loopback and accepted by [filter].
 */
internal fun findIpv4Address(filter: (NetworkInterface) -> Boolean): String? {
    // getNetworkInterfaces returns null when the device has no interfaces, and that yields null
    // here.
    val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
    for (networkInterface in interfaces) {
        // Down and loopback interfaces are skipped before filter is called. IPv6 addresses are
        // passed over, so an interface with only IPv6 gives way to the next interface.
        if (!networkInterface.isUp || networkInterface.isLoopback || !filter(networkInterface)) {
            continue
        }
        for (address in networkInterface.inetAddresses) {
            if (address is Inet4Address) {
                return address.hostAddress
            }
        }
    }
    return null
}
