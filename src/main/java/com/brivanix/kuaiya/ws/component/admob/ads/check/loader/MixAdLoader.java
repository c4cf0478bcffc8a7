/*
 * Holds at most one native ad, and keeps its NativeAdListener subscribers through
 * BaseListenerManager.
 */
package com.brivanix.kuaiya.ws.component.admob.ads.check.loader;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;
import com.brivanix.kuaiya.ws.component.admob.ads.check.NativeAdListener;
import com.google.android.gms.ads.formats.NativeAd;

/**
 * The native ad loader (content and app-install ads) of slot 0. Views read its current ad and
 * listen for new ones. This build has no ad SDK, so no ad ever loads: getNativeAd() stays null
 * and every ad slot stays hidden.
 */
public class MixAdLoader extends BaseListenerManager<NativeAdListener> {

    /**
     * No code in this class assigns this field, so it stays null.
     */
    private NativeAd nativeAd;

    /** The loaded ad, or null while none has loaded. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
