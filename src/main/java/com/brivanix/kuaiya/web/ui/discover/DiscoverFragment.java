/*
 * Builds a discover screen with a back-button title and a vertical container. The container gets
 * an optional big banner ad, followed by a recommended-app view. initViews sets up the title and
 * then the ads, both looking up views in the inflated layout, so getView must be non-null by then.
 * The recommended-app view is kept in a field so onResume can refresh it and onDestroy can drop
 * its listener.
 */
package com.brivanix.kuaiya.web.ui.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BigBannerAdWrapperView;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.recapp.view.RecAppView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

public class DiscoverFragment extends BaseFragment {
    private LinearLayout adContainer;
    private TitleView titleView;
    private RecAppView recAppView;

    @Override
    protected void initViews() {
        super.initViews();
        initTitleView();
        initAds();
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) getView().findViewById(com.omniashare.airpush.R.id.m4);
        titleView.setLeftButtonText(R.string.comm_back);
        // The left icon is hidden when the enter animation type is 12 and shown for any other
        // type.
        titleView.setLeftIconVisible(getEnterAnimType() != 12);
        titleView.setTitle(R.string.recapp_discover);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                finishActivity();
            }
        });
    }

    private void initAds() {
        adContainer = (LinearLayout) getView().findViewById(R.id.layout_ads);
        // The banner is added only when AdPolicy reports memory is not low. It is added first, so
        // it sits above the recommended-app view.
        if (AdPolicy.INSTANCE.isNotLowMemory()) {
            addBannerAd(false);
        }
        addRecApp(true);
    }

    private void addBannerAd(boolean isFirstItem) {
        BigBannerAdWrapperView bannerAdWrapperView = new BigBannerAdWrapperView(getContext());
        adContainer.addView(bannerAdWrapperView, createAdParams(isFirstItem));
    }

    private void addRecApp(boolean isFirstItem) {
        recAppView = new RecAppView(getContext());
        // Added hidden.
        recAppView.setVisibility(View.GONE);
        adContainer.addView(recAppView, createAdParams(isFirstItem));
    }

    private LinearLayout.LayoutParams createAdParams(boolean isFirstItem) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only views passed false get a bottom margin, so the banner has one and the
        // recommended-app view does not.
        if (!isFirstItem) {
            params.bottomMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below);
        }
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is null until initViews has run, so both lifecycle hooks check it.
        if (recAppView != null) {
            recAppView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recAppView != null) {
            recAppView.setOnRecAppViewListener(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }
}
