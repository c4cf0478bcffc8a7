/*
 * Controls the hotspot by forwarding each WifiAp call to the static WifiApUtil helpers.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.Context

open class WifiApLegacy : WifiAp {
    override fun start(context: Context): Boolean {
        // The result is whatever WifiApUtil.enable reports; stop and restart give back no result.
        return WifiApUtil.enable()
    }

    override fun stop(context: Context) {
        WifiApUtil.disable()
    }

    override fun restart(context: Context) {
        WifiApUtil.restart()
    }

    override fun isActive(): Boolean {
        return WifiApUtil.isEnabled()
    }

    override fun isStarting(): Boolean {
        return WifiApUtil.isEnabling()
    }

    override fun getSsid(context: Context): String {
        return WifiApUtil.getWifiApSSID(context)
    }

    override fun getPassword(context: Context): String {
        return WifiApUtil.getWifiApPassword(context)
    }

    override fun getGatewayIp(): String {
        // A null or empty address from WifiApUtil falls back to the fixed default, so callers
        // always get a non-empty string.
        return WifiApUtil.getIp()?.let {
            if (it.isNotEmpty()) {
                it
            } else {
                "192.168.43.1"
            }
        } ?: "192.168.43.1"
    }
}
