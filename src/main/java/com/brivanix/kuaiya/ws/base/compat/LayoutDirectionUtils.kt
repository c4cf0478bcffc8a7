/*
 * Answers platform capability questions by comparing Build.VERSION.SDK_INT with fixed release
 * codes, several through the top-level checks of VersionCompat.kt. isForceHotspot alone asks
 * ActivityManagers at call time, passing the application context from AppContext, and negates its
 * answer.
 */
package com.brivanix.kuaiya.ws.base.compat

import android.os.Build
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.base.AppContext

/**
 * Platform feature checks by API level.
 */
object LayoutDirectionUtils {
    /** Runtime permissions (and location for Wi-Fi scans) exist from Marshmallow on. */
    @JvmStatic
    val isAtLeastMarshmallow: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** View layout direction (RTL mirroring) exists from API 17 on. */
    @JvmStatic
    fun supportsRtl(): Boolean = isAtLeastJellyBeanMr1()

    /**
     * True on API 19 and later, the same >= comparison the other checks use.
     */
    @JvmStatic
    fun isKitKatOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    /** The platform decodes lossless and transparent WebP from API 18 on. */
    @JvmStatic
    fun isWebPSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    /** Window.setStatusBarColor exists from Lollipop on. */
    @JvmStatic
    fun isStatusBarColorSupported(): Boolean = isAtLeastLollipop()

    /** Before Oreo the hotspot is the system tethering hotspot, not a local-only one. */
    @JvmStatic
    fun isLegacyDevice(): Boolean = !isAtLeastOreo()

    /** Without Wi-Fi Direct the hotspot is the only way to link. */
    @JvmStatic
    fun isForceHotspot(): Boolean = !ActivityManagers.isWifiDirectSupported(AppContext.getInstance().context)
}
