/*
 * Answers connectivity questions from ConnectivityManager. isConnected looks only at the active
 * network's NetworkInfo, while the transport checks walk every known network through
 * isTransportConnected. The top-level functions are internal, so WifiUtils reuses the same lookup
 * for Wi-Fi.
 */
package com.brivanix.kuaiya.ws.base.network

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.brivanix.kuaiya.ws.base.AppContext

/**
 * Connectivity of this device, read from ConnectivityManager.
 */
object NetworkHelper {
    /**
     * True while any network is connected.
     */
    @JvmStatic
    fun isConnected(): Boolean = connectivityManager().activeNetworkInfo?.isConnected == true

    /**
     * The uplink of link type 3: a wired Ethernet network, or mobile data where there is no wire.
     */
    @JvmStatic
    fun isEthernetConnected(): Boolean =
            isTransportConnected(NetworkCapabilities.TRANSPORT_ETHERNET) || isMobileConnected()

    /**
     * Any connected cellular network counts, not only the active one, so this can be true while
     * Wi-Fi is the default network.
     */
    @JvmStatic
    fun isMobileConnected(): Boolean = isTransportConnected(NetworkCapabilities.TRANSPORT_CELLULAR)

    /**
     * Opens the mobile network screen, where the user switches mobile data on.
     */
    @JvmStatic
    fun openMobileDataSettings(activity: Activity) {
        // Exceptions from startActivity, such as a missing settings screen, reach the caller.
        activity.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
    }
}

/**
 * The manager is looked up from the application context on each call, so none is held between
 * calls.
 */
internal fun connectivityManager(): ConnectivityManager =
        AppContext.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * True while a network with this transport (NetworkCapabilities.TRANSPORT_*) is connected.
 */
internal fun isTransportConnected(transport: Int): Boolean {
    val cm = connectivityManager()
    return cm.allNetworks.any {
        // Both conditions must hold for the same network, since a network can be known with the
        // transport while still connecting. Null capabilities or null info count as false, and
        // with no networks at all the result is false.
        cm.getNetworkCapabilities(it)?.hasTransport(transport) == true && cm.getNetworkInfo(it)?.isConnected == true
    }
}
