/*
 * Reflection wrappers for WifiManager's hidden hotspot calls. enable, disable and restart all go
 * through one cached setWifiApEnabled Method, while the state and configuration reads look up a
 * no-argument method by name on every call through invoke. Every WifiManager comes from
 * ActivityManagers, which takes it from the application context. Any reflective failure is printed
 * and turned into false, null or an empty string, so callers never see the exception.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.network.findIpv4Address
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import java.lang.reflect.Method

/**
 * The hotspot calls WifiManager hides before Oreo, reached through reflection. Each call reports
 * failure (false, "" or null) when the platform refuses it.
 */
object WifiApUtil {
    /** WifiManager.WIFI_AP_STATE_ENABLING (hidden). */
    private const val WIFI_AP_STATE_ENABLING = 12

    /**
     * Wi-Fi is switched off first, since these devices cannot run client and hotspot together.
     * The saved hotspot configuration is used.
     */
    fun enable(): Boolean {
        val wifiManager = wifiManager()
        if (wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = false
        }
        // The result is false when the hidden method is missing, throws or does not return a
        // Boolean; Wi-Fi stays switched off in that case.
        return setWifiApEnabled(wifiManager, true)
    }

    fun disable() {
        setWifiApEnabled(wifiManager(), false)
    }

    /**
     * Runs disable before enable and returns nothing, so callers that need to know whether the
     * hotspot came back have to check isEnabled afterwards.
     */
    fun restart() {
        disable()
        enable()
    }

    /**
     * A missing method, a thrown exception or a non-Boolean result all read as false.
     */
    fun isEnabled(): Boolean = invoke(wifiManager(), "isWifiApEnabled") as? Boolean ?: false

    /**
     * Compares the reported state with the enabling code only; enabled, disabled, failed or an
     * unreadable state (null) all give false.
     */
    fun isEnabling(): Boolean = invoke(wifiManager(), "getWifiApState") as? Int == WIFI_AP_STATE_ENABLING

    /**
     * Empty when the configuration cannot be read or has no SSID; the password read below follows
     * the same rule.
     */
    fun getWifiApSSID(context: Context): String = getWifiApConfiguration(context)?.ssid ?: ""

    fun getWifiApPassword(context: Context): String = getWifiApConfiguration(context)?.preSharedKey ?: ""

    /**
     * The address of the interface the hotspot runs on, or null while none has one.
     */
    fun getIp(): String? = findIpv4Address { it.name.startsWith("wlan") || it.name.startsWith("ap") || it.name.startsWith("softap") || it.name.startsWith("swlan") }

    private fun wifiManager(): WifiManager = ActivityManagers.getWifiManager(AppContext.getInstance().context)

    /**
     * Reads through the Context passed in, while the other calls use AppContext; both reach the
     * application context's WifiManager because ActivityManagers resolves it there.
     */
    private fun getWifiApConfiguration(context: Context): WifiConfiguration? =
            invoke(ActivityManagers.getWifiManager(context), "getWifiApConfiguration") as? WifiConfiguration

    /**
     * WifiManager.setWifiApEnabled(WifiConfiguration, boolean), null where the platform has none.
     */
    internal val setWifiApEnabledMethod: Method? by lazy {
        // Looked up once on first use and cached, a null result included, so later calls skip the
        // lookup.
        try {
            // The hidden signature takes the primitive boolean, so javaPrimitiveType is needed;
            // Boolean::class.java names java.lang.Boolean and would match nothing.
            WifiManager::class.java.getMethod("setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            null
        }
    }

    private fun setWifiApEnabled(wifiManager: WifiManager, enabled: Boolean): Boolean {
        return try {
            // The null argument is the configuration and the flag is the wanted on or off state; a
            // null Method short-circuits to false without any call.
            setWifiApEnabledMethod?.invoke(wifiManager, null, enabled) as? Boolean ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Only methods without parameters can be reached through this helper.
     */
    private fun invoke(wifiManager: WifiManager, name: String): Any? {
        return try {
            // The lookup is repeated on every call, unlike the cached setWifiApEnabledMethod.
            WifiManager::class.java.getMethod(name).invoke(wifiManager)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
