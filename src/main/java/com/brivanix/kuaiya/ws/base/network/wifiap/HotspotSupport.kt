/*
 * Decides hotspot support in three steps: no Wi-Fi feature gives false, Oreo or later gives true,
 * and older systems need WifiApUtil to have found setWifiApEnabled.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.pm.PackageManager
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.compat.isAtLeastOreo

/**
 * Whether this device can run the hotspot WifiApManager offers.
 */
object HotspotSupport {
    /**
     * Needs Wi-Fi hardware; from Oreo the local-only hotspot is public API, before it the hidden
     * setWifiApEnabled must be present.
     */
    @JvmStatic
    fun isSupported(): Boolean {
        val context = AppContext.getInstance().context
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return false
        }
        if (isAtLeastOreo()) {
            return true
        }
        // Reached only below Oreo, on devices that have Wi-Fi hardware.
        return WifiApUtil.setWifiApEnabledMethod != null
    }
}
