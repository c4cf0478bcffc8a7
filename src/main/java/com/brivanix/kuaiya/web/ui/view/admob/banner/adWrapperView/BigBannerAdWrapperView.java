/*
 * Banner ad wrapper that fills the base wrapper with the big-banner ad views:
 * BigBannerContentAdView for content ads and BigBannerAppAdView for app-install ads. It keeps the
 * card background and does not animate.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BigBannerAppAdView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BigBannerContentAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class BigBannerAdWrapperView extends BaseBannerAdWrapperView {


    public BigBannerAdWrapperView(Context context) {
        this(context, null);
    }

    public BigBannerAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BigBannerAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by setNativeAd only when the first content ad arrives; later ads reuse this view.
     */
    @Override
    protected BaseContentAdView createContentAdView() {
        return new BigBannerContentAdView(getContext());
    }

    @Override
    protected BaseAppAdView createAppAdView() {
        return new BigBannerAppAdView(getContext());
    }
}
