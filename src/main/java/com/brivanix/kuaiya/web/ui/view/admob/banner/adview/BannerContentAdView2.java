/*
 * Wires a native content ad the same way as BannerContentAdView but inflates
 * adview_banner_content2. Both layouts therefore need the same IDs for the ad tag, logo,
 * advertiser, headline and call to action. init fills the inherited mAdTagImageView and mAdView
 * and registers each asset view with mAdView.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adview;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

public class BannerContentAdView2 extends BaseContentAdView {

    public BannerContentAdView2(Context context) {
        super(context);
    }

    public BannerContentAdView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerContentAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_banner_content2, this);

        mAdTagImageView = findViewById(R.id.imageview_adtag);

        // The lookups below go through mAdView, so a layout without native_content_adview makes
        // them throw a NullPointerException.
        mAdView = findViewById(R.id.native_content_adview);

        mAdView.setLogoView(mAdView.findViewById(R.id.imageview_contentad_logo));
        mAdView.setAdvertiserView(mAdView.findViewById(R.id.textview_contentad_advertiser));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_contentad_headline));

        // Padding 10 and minimum width 62 are applied to the WsButton before it becomes the ad's
        // call-to-action view.
        WsButton button = (WsButton) mAdView.findViewById(R.id.button_contentad_call_to_action);
        button.setPaddingHorizontal(10);
        button.setMinWidth(62);
        mAdView.setCallToActionView(button);
    }

    @Override
    protected boolean needDestroyNativeContentAd() {
        return false;
    }
}
