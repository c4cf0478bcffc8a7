/*
 * Places a banner ad at the bottom of the list screen while the empty view is shown, if memory is
 * not low. showEmptyView creates the ad view once and makes it visible, and hideEmptyView sets it
 * to GONE. The ad view is only toggled after that, never removed.
 */
package com.brivanix.kuaiya.web.ui.base.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.base.photo.UiListPhotoFragment;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.EmptyBannerAdWrapperView;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

public abstract class EmptyAdFragment<T> extends UiListPhotoFragment<T> {

    private EmptyBannerAdWrapperView emptyAdView;

    protected boolean isAdEnabled() {
        return AdPolicy.INSTANCE.isNotLowMemory();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        if (isAdEnabled()) {
            createEmptyAdView();
            showAdView();
        }
    }

    @Override
    public void hideEmptyView() {
        super.hideEmptyView();
        if (isAdEnabled()) {
            hideAdView();
        }
    }

    private void createEmptyAdView() {
        Context activity = getContext();
        if (activity == null) {
            return;
        }
        // Prevents a second ad view from being added when the empty view is shown again.
        if (emptyAdView != null) {
            return;
        }
        emptyAdView = new EmptyBannerAdWrapperView(activity);
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        // Anchors the ad to the bottom of the root FrameLayout at full width, raised by the
        // vertical item margin.
        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.layout_root_listphoto);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical);
        layout.addView(emptyAdView, lp);
    }

    /**
     * Does nothing when creation stopped early for lack of a context.
     */
    private void showAdView() {
        if (emptyAdView != null) {
            emptyAdView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAdView() {
        if (emptyAdView != null) {
            emptyAdView.setVisibility(View.GONE);
        }
    }

}
