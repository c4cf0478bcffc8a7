/*
 * isVideoAd ignores its argument and answers false for every ad, null included.
 */
package com.brivanix.kuaiya.ws.component.admob.ads.check;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Questions about a native ad.
 */
public class NativeAdUtils {

    /**
     * Whether the ad shows a video. The ads stand-in of this build has no media content (no video
     * controller), so none of its ads is a video ad.
     */
    public static boolean isVideoAd(NativeAd ad) {
        return false;
    }
}
