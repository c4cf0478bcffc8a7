/*
 * Callback through which MixAdLoader's listeners are given each newly loaded native ad.
 */
package com.brivanix.kuaiya.ws.component.admob.ads.check;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Told when a loader has a new native ad.
 */
public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd nativeAd);
}
