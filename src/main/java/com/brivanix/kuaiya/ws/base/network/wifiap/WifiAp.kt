/*
 * Contract for one hotspot back end: callers start, stop or restart the access point through a
 * Context, poll isActive and isStarting while it comes up, then read its SSID, password and
 * gateway address.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.Context

/**
 * One way of running this device's Wi-Fi hotspot (access point).
 */
interface WifiAp {
    /**
     * Returns false when the request could not be made; the hotspot may come up later.
     */
    fun start(context: Context): Boolean

    fun stop(context: Context)

    fun restart(context: Context)

    fun isActive(): Boolean

    fun isStarting(): Boolean

    fun getSsid(context: Context): String

    fun getPassword(context: Context): String

    /**
     * This device's address on the hotspot network.
     */
    fun getGatewayIp(): String
}
