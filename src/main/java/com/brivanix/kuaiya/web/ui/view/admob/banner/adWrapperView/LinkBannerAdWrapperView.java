/*
 * Banner ad wrapper using BannerContentAdView and BannerAppAdView that turns on the base class's
 * one-time slide-in from below.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerAppAdView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerContentAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class LinkBannerAdWrapperView extends BaseBannerAdWrapperView {


    public LinkBannerAdWrapperView(Context context) {
        this(context, null);
    }

    public LinkBannerAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LinkBannerAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after the base constructor returns. Ads are only pulled on attach or through the
        // listener registered there, so the first ad shown still animates.
        mAnimFromBottom = true;
    }

    @Override
    protected BaseAppAdView createAppAdView() {
        return new BannerAppAdView(getContext());
    }

    @Override
    protected BaseContentAdView createContentAdView() {
        return new BannerContentAdView(getContext());
    }
}
