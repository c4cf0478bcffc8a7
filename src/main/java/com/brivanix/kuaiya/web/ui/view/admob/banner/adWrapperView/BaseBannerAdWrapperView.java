/*
 * Hosts one native ad from a loader shared through AdManager, inside a FrameLayout that stays
 * hidden until a content or app-install ad is available. On attach it registers a listener with
 * the loader and pulls the current ad at once. Each load notification repeats that pull, and
 * detach removes the listener. setNativeAd drops null ads and, unless video is allowed, video ads;
 * it then creates the matching ad view through the subclass factory on first use, shows it and
 * hides the other kind. Subclasses choose the two ad views, the card background, and whether the
 * first ad shown slides in from below.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.admob.ads.manager.AdManager;
import com.brivanix.kuaiya.ws.component.admob.ads.check.loader.MixAdLoader;
import com.brivanix.kuaiya.ws.component.admob.ads.check.NativeAdUtils;
import com.brivanix.kuaiya.ws.component.admob.ads.check.NativeAdListener;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public abstract class BaseBannerAdWrapperView extends FrameLayout {

    protected boolean mInRecyclerView = false;
    protected BaseContentAdView mContentAdView;
    protected BaseAppAdView mAppAdView;
    /**
     * When true, the first content or app-install ad shown starts animFromBottom.
     */
    public boolean mAnimFromBottom = false;
    /**
     * Set by animFromBottom, so the slide-in plays at most once for each view instance.
     */
    private boolean mHasAnimFromBottom;
    /**
     * The shared loader; null-checked before registering the listener or pulling an ad.
     */
    private MixAdLoader mSendMixAdLoader;
    private NativeAdListener mNativeAdLoadedListener;

    public BaseBannerAdWrapperView(Context context) {
        this(context, null);
    }

    public BaseBannerAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseBannerAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.adwrapper_view_base_banner, this);
        if (isCardStyle()) {
            setBackgroundResource(R.drawable.comm_card_single_normal);
        }

        // Starting GONE keeps an empty card from showing before any ad has been populated.
        setVisibility(GONE);

        mSendMixAdLoader = (MixAdLoader) AdManager.getInstance().getLoader(0);
        // A single listener instance is kept so that onDetachedFromWindow can remove the same
        // object it registered.
        mNativeAdLoadedListener = new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                BaseBannerAdWrapperView.this.setSendBannerAd();
            }
        };
    }

    /**
     * Pulls the loader's current ad with allowVideo false, so video ads never reach the ad views
     * on this path.
     */
    private void setSendBannerAd() {
        if (mSendMixAdLoader != null) {
            setNativeAd(mSendMixAdLoader.getNativeAd(), false);
        }
    }

    /**
     * True when the loader currently holds any ad; EmptyBannerAdWrapperView uses it to decide
     * whether it may become visible.
     */
    protected boolean hasNativeWithNoVideo() {
        return mSendMixAdLoader.getNativeAd() != null;
    }

    protected void setNativeAd(NativeAd ad, boolean allowVideo) {
        if (ad == null) {
            return;
        }


        //过滤视频广告
        if (!allowVideo) {
            if (NativeAdUtils.isVideoAd(ad)) {
                return;
            }
        }

        // The wrapper is made visible before the child is shown, and the app-install view is
        // hidden, so only one ad kind is ever visible at a time.
        if (ad instanceof NativeContentAd) {
            setVisibility(VISIBLE);
            if (mContentAdView == null) {
                mContentAdView = createContentAdView();
                addView(mContentAdView);
            }
            mContentAdView.setVisibility(View.VISIBLE);
            mContentAdView.populateContentAdView((NativeContentAd) ad);

            if (mAppAdView != null) {
                mAppAdView.setVisibility(View.GONE);
            }

            if (mAnimFromBottom && !mHasAnimFromBottom) {
                animFromBottom();
            }
        } else if (ad instanceof NativeAppInstallAd) {
            setVisibility(VISIBLE);
            if (mAppAdView == null) {
                mAppAdView = createAppAdView();
                addView(mAppAdView);
            }
            mAppAdView.setVisibility(View.VISIBLE);
            mAppAdView.populateAppAdView((NativeAppInstallAd) ad);

            if (mContentAdView != null) {
                mContentAdView.setVisibility(View.GONE);
            }

            if (mAnimFromBottom && !mHasAnimFromBottom) {
                animFromBottom();
            }
        } else {
            // Any other NativeAd type hides the whole wrapper and leaves the existing children as
            // they are.
            setVisibility(GONE);
        }
    }

    protected abstract BaseContentAdView createContentAdView();

    protected abstract BaseAppAdView createAppAdView();

    /**
     * Pulling right after registering shows an ad that finished loading before this view was
     * attached, without waiting for the next load event.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSendMixAdLoader != null) {
            mSendMixAdLoader.addListener(mNativeAdLoadedListener);
            setSendBannerAd();
        }
    }

    /**
     * Removing the listener stops the shared loader from updating this view after it leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSendMixAdLoader != null) {
            mSendMixAdLoader.removeListener(mNativeAdLoadedListener);
        }
    }

    /**
     * The wrapper is hidden as INVISIBLE, keeping its layout space, for 600 ms. It then rises from
     * 30% of its own height below while fading from 0.2 to 1.0 alpha over 400 ms. When animations
     * are disabled it simply becomes visible after the delay.
     */
    private void animFromBottom() {
        mHasAnimFromBottom = true;
        setVisibility(INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityManagers.isAnimDisabled(getContext())) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setDuration(400);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(alphaAnimation);

                    setVisibility(View.VISIBLE);
                    startAnimation(animationSet);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        }, 600);
    }

    /**
     * Called from the base constructor through init, so overrides must not depend on subclass
     * fields, which are not yet set at that point.
     */
    protected boolean isCardStyle() {
        return true;
    }

}
