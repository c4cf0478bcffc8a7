/*
 * Shows a native app-install ad as a large card with a wide image. init inflates
 * adview_discover_app and registers the image, icon, headline, store, price, rating and
 * call-to-action views with mAdView. setMediaViewSize makes the media view as wide as the screen
 * minus 12 dp on each side. Its height comes from the given ratio, or is 180 dp when the ratio is
 * not positive. The ad-tag badge uses the teal vector drawable.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;

public class BigBannerAppAdView extends BaseAppAdView {
    protected final String TAG = getClass().getSimpleName();

    public BigBannerAppAdView(Context context) {
        super(context);
    }

    public BigBannerAppAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigBannerAppAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_discover_app, this);

        mAdView = findViewById(R.id.native_appinstall_adview);

        mAdView.setImageView(mAdView.findViewById(R.id.imageview_appad));
        mAdTagImageView = findViewById(R.id.imageview_adtag);

        mAdView.setIconView(mAdView.findViewById(R.id.imageview_appad_logo));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_appad_headline));
        mAdView.setStoreView(mAdView.findViewById(R.id.textview_appad_appstore));
        mAdView.setPriceView(mAdView.findViewById(R.id.textview_appad_price));
        mAdView.setStarRatingView(mAdView.findViewById(R.id.ratingbar_appad));
        mRatingTextView = (TextView) mAdView.findViewById(R.id.textview_appad_rating);

        mAdView.setCallToActionView(mAdView.findViewById(R.id.button_appad_call_to_action));
    }

    @Override
    protected void setMediaViewSize(float heightToWidthRatio, View mediaView) {
        // 重新设定横幅广告containerView的宽度、高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        // For example, a 1080 px screen with dpToPx(12) returning 36 gives a width of 1080 - 72 =
        // 1008.
        layoutParams.width = DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(12) * 2;

        // The ratio is used as a divisor: a ratio of 2.0 gives a height of 504, and 1.5 gives 672
        // after the int cast truncates. The check keeps zero and negative ratios out of the
        // division and uses 180 dp for them instead.
        if (heightToWidthRatio > 0) {
            layoutParams.height = (int) (layoutParams.width / heightToWidthRatio);
        } else {
            layoutParams.height = DimensionUtil.dpToPx(180);
        }

        // Assigning the params back makes the view lay out again with the new size.
        mediaView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getAdTagVectorId() {
        return R.drawable.vc_admob_ad_badge_teal;
    }

    @Override
    protected boolean needDestroyNativeAppInstallAd() {
        return false;
    }
}
