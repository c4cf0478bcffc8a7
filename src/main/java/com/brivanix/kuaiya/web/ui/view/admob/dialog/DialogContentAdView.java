/*
 * Lays out a native content ad for a dialog. init inflates adview_dialog_content and registers the
 * media, image, headline, advertiser and call-to-action views with mAdView. The exit button stays
 * outside the ad's asset set and is handed to DialogAdWrapperView through getExitButton. The
 * backgrounds of the two buttons depend on layout direction. setMediaViewSize gives the media view
 * the full screen width less 24 dp, with a ratio-based height or a 180 dp fallback.
 */
package com.brivanix.kuaiya.web.ui.view.admob.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;
import com.google.android.gms.ads.formats.MediaView;

public class DialogContentAdView extends BaseContentAdView {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Set in init; the wrapper reads it through getExitButton and assigns its text and click
     * listener.
     */
    private Button mExitButton;

    public DialogContentAdView(Context context) {
        super(context);
    }

    public DialogContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_dialog_content, this);

        mAdTagImageView = findViewById(R.id.imageview_adtag);

        mAdView = findViewById(R.id.native_content_adview);

        // The cast needs mediaview_contentad to be a MediaView in adview_dialog_content.
        mAdView.setMediaView((MediaView) mAdView.findViewById(R.id.mediaview_contentad));
        mAdView.setImageView(mAdView.findViewById(R.id.imageview_contentad));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_contentad_headline));
        mAdView.setAdvertiserView(mAdView.findViewById(R.id.textview_contentad_advertiser));

        Button button = (Button) mAdView.findViewById(R.id.button_call_to_action);
        mAdView.setCallToActionView(button);
        // Must be assigned before the direction check below, which sets its background.
        mExitButton = (Button) mAdView.findViewById(R.id.button_exit);

        // In RTL the call-to-action gets the left blue drawable and the exit button the right one;
        // in LTR the sides are swapped.
        if (LayoutUtils.Companion.isRtl()) {
            button.setBackgroundResource(R.drawable.dialog_button_left_blue_bg);
            mExitButton.setBackgroundResource(R.drawable.dialog_button_right_bg);
        } else {
            button.setBackgroundResource(R.drawable.dialog_button_right_blue_bg);
            mExitButton.setBackgroundResource(R.drawable.dialog_button_left_bg);
        }
    }

    public Button getExitButton() {
        return mExitButton;
    }

    @Override
    protected void setMediaViewSize(float heightToWidthRatio, View mediaView) {
        // 重新设定横幅广告containerView的宽度、高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        // For example, a 1080 px screen with dpToPx(12) returning 36 gives 1080 - 72 = 1008.
        layoutParams.width = DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(12) * 2;

        // A ratio of 1.0 keeps the height at 1008, and 1.6 gives (int)630.0 = 630. A non-positive
        // ratio skips the division and uses 180 dp.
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
