// Stand-in for the ads SDK's app-install ad view (com.google.android.gms.ads.formats.NativeAppInstallAdView), written
// from the app's calls. A plain stand-in: a FrameLayout that holds the views the app hands it;
// since no ad is ever delivered, it never fills them.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAppInstallAdView extends FrameLayout {

    private NativeAd mNativeAd;
    private MediaView mMediaView;
    private View mImageView;
    private View mIconView;
    private View mHeadlineView;
    private View mStoreView;
    private View mPriceView;
    private View mStarRatingView;
    private View mCallToActionView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; the library's setNativeAd also registers the assigned asset views for
     * impression and click tracking.
     */
    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
    }

    /**
     * Stored only; the library would show the ad's main media in it.
     */
    public void setMediaView(MediaView view) {
        mMediaView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public void setPriceView(View view) {
        mPriceView = view;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }
}
