/*
 * Builds a compact banner for a native content ad. init inflates adview_banner_content into this
 * view and stores the ad-tag image and the content ad view in the inherited fields. It then
 * registers the logo, advertiser, headline and call-to-action views with mAdView.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adview;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

public class BannerContentAdView extends BaseContentAdView {

    public BannerContentAdView(Context context) {
        super(context);
    }

    public BannerContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_banner_content, this);

        mAdTagImageView = findViewById(R.id.imageview_adtag);

        // mAdView must be assigned before the asset lookups below, because each of them searches
        // inside mAdView.
        mAdView = findViewById(R.id.native_content_adview);

        mAdView.setLogoView(mAdView.findViewById(R.id.imageview_contentad_logo));
        mAdView.setAdvertiserView(mAdView.findViewById(R.id.textview_contentad_advertiser));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_contentad_headline));

        // The cast needs a WsButton in the layout. Its horizontal padding and minimum width are
        // set before the button is registered.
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
