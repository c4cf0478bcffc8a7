/*
 * Maps the app's numeric network types to analytics labels; any other type falls back to its
 * decimal text, so 7 gives "7".
 */
package com.brivanix.kuaiya.ws.base.network

/**
 * Analytics labels of the network types (0 WLAN, 1 hotspot, 2 Wi-Fi Direct, 3 4G).
 */
object NetworkTypeHelper {
    @JvmStatic
    fun getTypeName(type: Int): String = when (type) {
        0 -> "wlan"
        1 -> "wifiap"
        2 -> "wifidirect"
        3 -> "4g"
        else -> type.toString()
    }
}
