/*
 * Home version of the link panel, with its own layout and title bar: app name, back text and a
 * tinted privacy icon. The menu action opens the privacy screen, and back depends on the host
 * activity. After the base setup it blocks touches on the root layout and, when
 * AdPolicy.isNotLowMemory() holds, adds a banner below the container. Inside HomeActivity the
 * banner is a LinkBannerAdWrapperView; elsewhere it is an EmptyBannerAdWrapperView. Its private
 * handleBackPressed is separate from the base class's private method of the same name.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BaseBannerAdWrapperView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.EmptyBannerAdWrapperView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.LinkBannerAdWrapperView;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

public class HomeLinkFragment extends BaseLinkFragment {

    private BaseBannerAdWrapperView bannerAd;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homebase_link;
    }

    @Override
    public void initViews() {
        // The base setup runs first, so the title view and the inner child exist before the root
        // layout is changed.
        super.initViews();

        // 拦截事件
        getView().findViewById(R.id.layout_link_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (AdPolicy.isNotLowMemory()) {
            handleBackPressed();
        }
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setTitle(R.string.app_name);
        titleView.setLeftButtonText(R.string.comm_back);
        titleView.setLeftIconVisible(false);
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_titleview_privacy, R
                .color.titleview_icon_color));
    }

    @Override
    public void onBackClick() {
        FragmentActivity activity = getActivity();
        // A LinkCallback host decides what back means (LinkActivity finishes). Any other host gets
        // hideFragment(this, 5).
        if(activity != null && activity instanceof LinkCallback){
            ((LinkCallback) activity).refresh();
        } else {
            hideFragment(this, 5);
        }
    }

    @Override
    public void onMenuClick() {
        openPrivacy();
    }

    /**
     * Builds the banner and adds it to the root layout. Any Exception or Error is only logged, so
     * the panel still opens without a banner.
     */
    private void handleBackPressed() {
        try {
            if (getActivity() instanceof HomeActivity) {
                bannerAd = new LinkBannerAdWrapperView(getContext());
            } else {
                bannerAd = new EmptyBannerAdWrapperView(getContext());
            }
            bannerAd.mAnimFromBottom = true;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                    .LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below);
            // Full width, height fitted to the content, placed below the view with id gg and
            // spaced by the vertical item margin.
            layoutParams.addRule(RelativeLayout.BELOW, com.omniashare.airpush.R.id.gg);
            ((RelativeLayout) getView().findViewById(R.id.layout_link_root)).addView(bannerAd,
                    layoutParams);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
