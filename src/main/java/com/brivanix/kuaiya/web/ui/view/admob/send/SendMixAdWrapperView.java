/*
 * A BigBannerAdWrapperView that takes its ad from the loader at index 0 of AdManager, cast to
 * MixAdLoader. The constructors only chain down to the base class, passing -1 as defStyleAttr when
 * none is given. onLanguageChanged is its one added method and hands the loader's current ad back
 * to setNativeAd.
 */
package com.brivanix.kuaiya.web.ui.view.admob.send;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BigBannerAdWrapperView;
import com.brivanix.kuaiya.ws.component.admob.ads.check.loader.MixAdLoader;
import com.brivanix.kuaiya.ws.component.admob.ads.manager.AdManager;

/**
 * Ad card of the send home page: the big banner views fed by the mixed native ad loader (index 0).
 * It stays hidden until the loader has an ad.
 */
public class SendMixAdWrapperView extends BigBannerAdWrapperView {

    public SendMixAdWrapperView(Context context) {
        this(context, null);
    }

    public SendMixAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SendMixAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the shown ad views again, so their texts are read from the resources of the new
     * language. Without a current ad nothing changes.
     */
    public void onLanguageChanged() {
        // The loader is looked up on each call, not kept, so the ad it holds now is the one used.
        MixAdLoader loader = (MixAdLoader) AdManager.getInstance().getLoader(0);
        if (loader != null) {
            setNativeAd(loader.getNativeAd(), false);
        }
    }
}
