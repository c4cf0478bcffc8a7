// Stand-in for the ads SDK's content ad view (com.google.android.gms.ads.formats.NativeContentAdView), written
// from the app's calls. A plain stand-in: a FrameLayout that holds the views the app hands it;
// since no ad is ever delivered, it never fills them.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeContentAdView extends FrameLayout {

    private NativeAd mNativeAd;
    private MediaView mMediaView;
    private View mImageView;
    private View mHeadlineView;
    private View mAdvertiserView;
    private View mLogoView;
    private View mCallToActionView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; the library's setNativeAd also registers the assigned asset views for
     * impression and click tracking.
     */
    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public void setLogoView(View view) {
        mLogoView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }
}
