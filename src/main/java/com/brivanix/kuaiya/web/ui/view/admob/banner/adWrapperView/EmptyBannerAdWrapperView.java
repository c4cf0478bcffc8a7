/*
 * Banner ad wrapper using BannerContentAdView2 and BannerAppAdView that will not become visible
 * while the shared loader holds no ad.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerAppAdView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerContentAdView2;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class EmptyBannerAdWrapperView extends BaseBannerAdWrapperView {


    public EmptyBannerAdWrapperView(Context context) {
        this(context, null);
    }

    public EmptyBannerAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EmptyBannerAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BaseAppAdView createAppAdView() {
        return new BannerAppAdView(getContext());
    }

    @Override
    protected BaseContentAdView createContentAdView() {
        return new BannerContentAdView2(getContext());
    }

    /**
     * Hide requests (GONE, INVISIBLE) always pass, while VISIBLE passes only if
     * hasNativeWithNoVideo is true. The short-circuit matters because the base constructor calls
     * setVisibility(GONE) before the loader field is assigned. It also applies to the delayed
     * VISIBLE in animFromBottom.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE || hasNativeWithNoVideo()) {
            super.setVisibility(visibility);
        }
    }
}
