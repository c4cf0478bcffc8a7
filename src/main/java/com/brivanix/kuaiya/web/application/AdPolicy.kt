/*
 * Decides whether ads may be shown: only when the device is not a low-RAM device and ad loader 0
 * already holds a native ad.
 */
package com.brivanix.kuaiya.web.application

import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import com.brivanix.kuaiya.ws.component.admob.ads.manager.AdManager
import com.brivanix.kuaiya.ws.component.admob.ads.check.loader.MixAdLoader

object AdPolicy {
    /**
     * Computed once, on first access; true only when isAtLeastMarshmallow holds and
     * ActivityManagers reports low RAM for the holder's context.
     */
    private val mIsLowMemoryAndroidGo: Boolean by lazy {
        LayoutDirectionUtils.isAtLeastMarshmallow && ActivityManagers.isLowRamDevice(ActivityHolder.getContext())
    }

    @JvmStatic val isNotLowMemory
        get() = !mIsLowMemoryAndroidGo

    /**
     * The JvmName gives Java callers shouldShowAd() instead of getShouldShowAd(). Because &&
     * short-circuits, low-memory devices never reach the loader cast.
     */
    @JvmStatic @get:JvmName("shouldShowAd")
    val shouldShowAd: Boolean
        get() = isNotLowMemory && hasNativeAdLoaded

    private val hasNativeAdLoaded: Boolean
        get() {
            // Requires loader 0 to be a MixAdLoader, or the cast throws.
            val adLoader = AdManager.getInstance().getLoader(0)
            return (adLoader as MixAdLoader).nativeAd != null
        }
}
