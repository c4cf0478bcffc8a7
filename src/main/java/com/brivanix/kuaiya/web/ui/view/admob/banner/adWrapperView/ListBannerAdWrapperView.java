/*
 * Banner ad wrapper meant for use as a list item, using BannerContentAdView2 and BannerAppAdView.
 * It marks itself and both ad views as being inside a RecyclerView and drops the card background.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerAppAdView;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adview.BannerContentAdView2;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class ListBannerAdWrapperView extends BaseBannerAdWrapperView {

    public ListBannerAdWrapperView(Context context) {
        this(context, null);
    }

    public ListBannerAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ListBannerAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInRecyclerView = true;
    }

    @Override
    protected BaseAppAdView createAppAdView() {
        // The in-list flag is set before the view is returned, so it is in place before the base
        // class adds and populates the view.
        BannerAppAdView view = new BannerAppAdView(getContext());
        view.setInRecyclerView(true);
        return view;
    }

    @Override
    protected BaseContentAdView createContentAdView() {
        BannerContentAdView2 view = new BannerContentAdView2(getContext());
        view.setInRecyclerView(true);
        return view;
    }

    /**
     * Returning false means init applies no card background. This runs from the base constructor,
     * which is fine here because no fields are read.
     */
    @Override
    protected boolean isCardStyle() {
        return false;
    }
}
