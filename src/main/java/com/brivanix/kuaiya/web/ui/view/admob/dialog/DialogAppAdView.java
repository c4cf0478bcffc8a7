/*
 * Lays out a native app-install ad for a dialog. init inflates adview_dialog_app and registers the
 * media, image, icon, headline, store, price, rating and call-to-action views with mAdView. It
 * also keeps a separate exit button, which DialogAdWrapperView fetches through getExitButton to
 * set its text and click listener. The backgrounds of the two buttons depend on layout direction.
 * setMediaViewSize stretches the media view to the screen width minus 24 dp, with a ratio-based
 * height or a 180 dp fallback. The ad badge uses the teal drawable.
 */
package com.brivanix.kuaiya.web.ui.view.admob.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.google.android.gms.ads.formats.MediaView;

public class DialogAppAdView extends BaseAppAdView {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Exit button from the inflated layout. Unlike the call-to-action button, it is not registered
     * with mAdView as an ad asset.
     */
    private Button mExitButton;

    public DialogAppAdView(Context context) {
        super(context);
    }

    public DialogAppAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogAppAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.adview_dialog_app, this);

        mAdView = findViewById(R.id.native_appinstall_adview);

        // A media view and an image view are both registered. The cast needs mediaview_appad to be
        // a MediaView in adview_dialog_app.
        mAdView.setMediaView((MediaView) mAdView.findViewById(R.id.mediaview_appad));
        mAdView.setImageView(mAdView.findViewById(R.id.imageview_appad));
        mAdTagImageView = findViewById(R.id.imageview_adtag);

        mAdView.setIconView(mAdView.findViewById(R.id.imageview_appad_logo));
        mAdView.setHeadlineView(mAdView.findViewById(R.id.textview_appad_headline));
        mAdView.setStoreView(mAdView.findViewById(R.id.textview_appad_appstore));
        mAdView.setPriceView(mAdView.findViewById(R.id.textview_appad_price));
        mAdView.setStarRatingView(mAdView.findViewById(R.id.ratingbar_appad));
        mRatingTextView = (TextView) mAdView.findViewById(R.id.textview_appad_rating);

        // Here the call-to-action is cast to a plain Button rather than a WsButton, and it gets no
        // extra padding or minimum width.
        Button button = (Button) mAdView.findViewById(R.id.button_call_to_action);
        mAdView.setCallToActionView(button);

        mExitButton = (Button) mAdView.findViewById(R.id.button_exit);

        // In RTL the call-to-action takes the left blue background and the exit button takes the
        // right one; in LTR the pair is swapped. Either way the two buttons get opposite-side
        // drawables.
        if (LayoutUtils.Companion.isRtl()) {
            button.setBackgroundResource(R.drawable.dialog_button_left_blue_bg);
            mExitButton.setBackgroundResource(R.drawable.dialog_button_right_bg);
        } else {
            button.setBackgroundResource(R.drawable.dialog_button_right_blue_bg);
            mExitButton.setBackgroundResource(R.drawable.dialog_button_left_bg);
        }
    }

    /**
     * Returns the exit button found in init, so the wrapper can set its text and listener.
     */
    public Button getExitButton() {
        return mExitButton;
    }

    @Override
    protected void setMediaViewSize(float heightToWidthRatio, View mediaView) {
        // 重新设定横幅广告containerView的宽度、高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        // For example, a 1440 px screen with dpToPx(12) returning 48 gives 1440 - 96 = 1344.
        layoutParams.width = DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(12) * 2;

        // A ratio of 1.75 gives a height of (int)(1344 / 1.75) = 768. A ratio of 0 or less uses
        // 180 dp instead, so no division by zero happens.
        if (heightToWidthRatio > 0) {
            layoutParams.height = (int) (layoutParams.width / heightToWidthRatio);
        } else {
            layoutParams.height = DimensionUtil.dpToPx(180);
        }

        mediaView.setLayoutParams(layoutParams);
    }

    /**
     * Selects the teal badge vector as this dialog's ad-tag drawable.
     */
    @Override
    protected int getAdTagVectorId() {
        return R.drawable.vc_admob_ad_badge_teal;
    }

    @Override
    protected boolean needDestroyNativeAppInstallAd() {
        return false;
    }
}
