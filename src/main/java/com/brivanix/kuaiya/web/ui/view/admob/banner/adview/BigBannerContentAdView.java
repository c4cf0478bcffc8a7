/*
 * Shows a native content ad as a large card. init inflates adview_discover_content and registers
 * the image, headline, advertiser and call-to-action views with mAdView. setMediaViewSize gives
 * the media view the screen width less 24 dp, with a height taken from the ratio or a 180 dp
 * fallback. The sizing code is the same as in BigBannerAppAdView.
 */
package com.brivanix.kuaiya.web.ui.view.admob.banner.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class BigBannerContentAdView extends BaseContentAdView {
    protected final String TAG = getClass().getSimpleName();

    public BigBannerContentAdView(Context context) {
        super(context);
    }

    public BigBannerContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigBannerContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_discover_content, this);

        mAdTagImageView = findViewById(R.id.imageview_adtag);

        // mAdTagImageView is looked up on this view itself. Every asset lookup after this line
        // goes through mAdView.
        mAdView = findViewById(R.id.native_content_adview);

        mAdView.setImageView(mAdView.findViewById(R.id.imageview_contentad));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_contentad_headline));
        mAdView.setAdvertiserView(mAdView.findViewById(R.id.textview_contentad_advertiser));

        mAdView.setCallToActionView(mAdView.findViewById(R.id.button_contentad_call_to_action));
    }

    @Override
    protected void setMediaViewSize(float heightToWidthRatio, View mediaView) {
        // 重新设定横幅广告containerView的宽度、高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        // The width is the screen width minus 12 dp per side; for example, 720 px with dpToPx(12)
        // returning 24 gives 672.
        layoutParams.width = DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(12) * 2;

        // The height is the width divided by the ratio, so 672 / 1.2 gives 560. A ratio of zero or
        // below takes the 180 dp fallback instead of being divided by.
        if (heightToWidthRatio > 0) {
            layoutParams.height = (int) (layoutParams.width / heightToWidthRatio);
        } else {
            layoutParams.height = DimensionUtil.dpToPx(180);
        }

        mediaView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getAdTagVectorId() {
        return R.drawable.vc_admob_ad_badge_teal;
    }

    @Override
    protected boolean needDestroyNativeContentAd() {
        return false;
    }
}
