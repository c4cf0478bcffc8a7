/*
 * Wraps a NativeAppInstallAdView that a subclass inflates in init. populateAppAdView sets the ad
 * badge, hides the rating, passes any media view to the setMediaViewSize hook with ratio 0, and
 * then binds the ad and shows the view. When the view is detached, setInRecyclerView and
 * needDestroyNativeAppInstallAd together decide whether it lets go of the ad it holds.
 */
package com.brivanix.kuaiya.ws.component.admob.view.adview.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Shows one native app-install ad. Subclasses inflate their layout in init and register its asset
 * views on mAdView; populateAppAdView then shows an ad in it.
 */
public abstract class BaseAppAdView extends FrameLayout {

    protected NativeAppInstallAdView mAdView;
    protected ImageView mAdTagImageView;
    protected TextView mRatingTextView;

    private NativeAppInstallAd mNativeAd;
    private boolean mInRecyclerView;

    public BaseAppAdView(Context context) {
        // Every constructor funnels into the three-argument one, so init runs exactly once,
        // whichever constructor the layout inflater or the code uses.
        this(context, null);
    }

    public BaseAppAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAppAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside the super constructor chain, before the subclass's own field
        // initialisers. Fields that a subclass sets in its declarations or constructor are
        // therefore still at their default values inside init.
        init(context);
    }

    /**
     * Inflates the layout, sets mAdView, mAdTagImageView and mRatingTextView, and registers the
     * asset views on mAdView.
     */
    protected abstract void init(Context context);

    /**
     * Sizes the media view for media of the given ratio; a ratio of 0 or less means unknown. Views
     * without a media view keep their layout.
     */
    protected void setMediaViewSize(float heightToWidthRatio, View mediaView) {
    }

    /** The vector drawable of the "Ad" badge. */
    protected int getAdTagVectorId() {
        return R.drawable.vc_admob_ad_badge;
    }

    /** Whether the ad is released when the view leaves the window. */
    protected abstract boolean needDestroyNativeAppInstallAd();

    /** A view in a list is detached and reattached while scrolling, so it keeps its ad then. */
    public void setInRecyclerView(boolean inRecyclerView) {
        mInRecyclerView = inRecyclerView;
    }

    public void populateAppAdView(NativeAppInstallAd ad) {
        mNativeAd = ad;
        // Needs init to have set mAdTagImageView, mRatingTextView and mAdView; if one of them is
        // missing, this throws NullPointerException.
        mAdTagImageView.setImageDrawable(DrawableUtils.getVectorDrawable(getAdTagVectorId()));
        // The ads stand-in carries no star rating and no media, so the rating text is hidden
        // and the media view gets the unknown ratio 0.
        mRatingTextView.setVisibility(GONE);
        // The search is depth-first from mAdView, so the first MediaView in child order is the one
        // that gets sized.
        MediaView mediaView = findMediaView(mAdView);
        if (mediaView != null) {
            setMediaViewSize(0f, mediaView);
        }
        mAdView.setNativeAd(ad);
        mAdView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Inside a list, a detach is only temporary, so the ad is always kept. Outside a list, the
        // subclass decides whether to drop it.
        if (!mInRecyclerView && needDestroyNativeAppInstallAd()) {
            mNativeAd = null;
        }
    }

    /**
     * Recursive depth-first search. It returns null when the subtree holds no MediaView, and then
     * setMediaViewSize is never called.
     */
    private static MediaView findMediaView(View view) {
        if (view instanceof MediaView) {
            return (MediaView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MediaView mediaView = findMediaView(group.getChildAt(i));
                if (mediaView != null) {
                    return mediaView;
                }
            }
        }
        return null;
    }
}
