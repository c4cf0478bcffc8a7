/*
 * Acts as the single entry point for hotspot control: it picks one WifiAp implementation by
 * platform version on first access and forwards every call to it.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.Context
import com.brivanix.kuaiya.ws.base.compat.isAtLeastLollipop
import com.brivanix.kuaiya.ws.base.compat.isAtLeastOreo

object WifiApManager : WifiAp {
    /**
     * The checks run newest first, so an Oreo device gets WifiApOreo even though it also passes
     * the Lollipop check.
     */
    private val impl: WifiAp = if (isAtLeastOreo()) {
        WifiApOreo()
    } else if (isAtLeastLollipop()) {
        WifiApLollipop()
    } else {
        WifiApLegacy()
    }

    /**
     * The support flags are type checks on the chosen impl and stay fixed for the life of the
     * object.
     */
    private val oreoSupported = impl is WifiApOreo
    private val legacySupported = impl is WifiApLollipop

    fun isOreoSupported() = oreoSupported

    fun isLegacySupported() = legacySupported

    private val basicSupported = impl is WifiApLegacy

    fun isBasicSupported() = basicSupported

    override fun start(context: Context): Boolean {
        return impl.start(context)
    }

    override fun stop(context: Context) {
        impl.stop(context)
    }

    override fun restart(context: Context) {
        impl.restart(context)
    }

    override fun isActive(): Boolean = impl.isActive()

    override fun isStarting(): Boolean = impl.isStarting()

    override fun getSsid(context: Context): String = impl.getSsid(context)

    override fun getPassword(context: Context): String = impl.getPassword(context)

    override fun getGatewayIp(): String = impl.getGatewayIp()
}
