/*
 * Holds one static API-level check; the private constructor keeps the class from being
 * instantiated.
 */
package com.brivanix.kuaiya.ws.base.device;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * From Oreo on, apps can no longer switch on the system hotspot; only a local-only hotspot is
     * available.
     */
    public static boolean isWifiApRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
