/*
 * Runs a local-only hotspot through WifiManager and tracks its state in two flags that the hotspot
 * callback updates. start sends the request and returns at once. The reservation later handed to
 * onStarted supplies the SSID and password, and stop closes it.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.annotation.TargetApi
import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.LocalOnlyHotspotReservation
import android.os.Build
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier
import com.brivanix.kuaiya.ws.base.system.ActivityManagers

@TargetApi(Build.VERSION_CODES.O)
class WifiApOreo : WifiAp {
    private var reservation: LocalOnlyHotspotReservation? = null
    private var starting = false
    private var active = false
    /**
     * One callback object is created lazily and reused for every start request.
     */
    private val callbackLazy = lazy {
        object : WifiManager.LocalOnlyHotspotCallback() {
            /**
             * Each callback clears starting and sets active only on success, then asks
             * NetworkChangeNotifier to refresh so that listeners see the new state.
             */
            override fun onStarted(reservation: LocalOnlyHotspotReservation?) {
                active = true
                starting = false
                this@WifiApOreo.reservation = reservation
                NetworkChangeNotifier.getInstance().refresh()
            }

            override fun onStopped() {
                starting = false
                active = false
                NetworkChangeNotifier.getInstance().refresh()
            }

            override fun onFailed(reason: Int) {
                starting = false
                active = false
                NetworkChangeNotifier.getInstance().refresh()
            }
        }
    }
    private val callback: WifiManager.LocalOnlyHotspotCallback by callbackLazy

    override fun start(context: Context): Boolean {
        // The flags stop a second request while one is pending or a hotspot is up; true is
        // returned in either case.
        if (!starting && !active) {
            starting = true
            ActivityManagers.getWifiManager(context).startLocalOnlyHotspot(callback, null)
        }

        return true
    }

    override fun stop(context: Context) {
        // Closing the reservation releases the hotspot; both flags are cleared here without
        // waiting for onStopped.
        reservation?.close()
        reservation = null
        active = false
        starting = false
    }

    override fun restart(context: Context) {
        stop(context)
    }

    override fun isActive(): Boolean = active

    override fun isStarting(): Boolean = starting

    override fun getSsid(context: Context): String {
        return reservation?.wifiConfiguration?.let {
            it.ssid
        } ?: ""
    }

    override fun getPassword(context: Context): String {
        return reservation?.wifiConfiguration?.preSharedKey ?: ""
    }

    override fun getGatewayIp(): String {
        return "192.168.43.1"
    }
}
