/*
 * Builds a compact banner for a native app-install ad. init inflates adview_banner_app into this
 * view and fills the inherited fields mAdView, mAdTagImageView and mRatingTextView. It then
 * registers each child with mAdView as the view for one ad asset: icon, headline, store, price,
 * star rating and call to action.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

public class BannerAppAdView extends BaseAppAdView {

    public BannerAppAdView(Context context) {
        super(context);
    }

    public BannerAppAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAppAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_banner_app, this);

        mAdView = findViewById(R.id.native_appinstall_adview);
        mAdTagImageView = findViewById(R.id.imageview_adtag);

        mAdView.setIconView(mAdView.findViewById(R.id.imageview_appad_icon));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_appad_headline));
        mAdView.setStoreView(mAdView.findViewById(R.id.textview_appad_appstore));
        mAdView.setPriceView(mAdView.findViewById(R.id.textview_appad_price));
        mAdView.setStarRatingView(mAdView.findViewById(R.id.ratingbar_appad));
        // The rating text is not registered with mAdView as an asset; it is kept only in the
        // inherited field mRatingTextView.
        mRatingTextView = (TextView) mAdView.findViewById(R.id.textview_appad_rating);

        // The cast needs the layout's call-to-action view to be a WsButton. Its padding of 10 and
        // minimum width of 62 are set before it is registered.
        WsButton button = (WsButton) mAdView.findViewById(R.id.button_appad_call_to_action);
        button.setPaddingHorizontal(10);
        button.setMinWidth(62);
        mAdView.setCallToActionView(button);
    }

    @Override
    protected boolean needDestroyNativeAppInstallAd() {
        return false;
    }
}
