/*
 * Wraps one ImageView, inflated from view_fab, as a clickable round button, and every setter
 * forwards to that icon view. The icon view's background is the round shape and its padding is the
 * inset of the icon. It keeps the size the layout gives it until setIconSizeDp replaces its layout
 * params with a fixed square centred in the frame.
 */
package com.brivanix.kuaiya.ws.component.view.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * A round floating button: an icon on a round background, filling the view unless setIconSizeDp
 * gives the round part a fixed size. Clicks go to the view's own OnClickListener.
 */
public class Fab extends FrameLayout {

    private ImageView iconView;

    public Fab(Context context) {
        this(context, null);
    }

    public Fab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_fab, this);
        iconView = (ImageView) findViewById(R.id.fab_imageview_icon);
        // Room for the shadow of the round part.
        setClipToPadding(false);
        // Children may draw outside the frame and its padding instead of being cut at the bounds.
        setClipChildren(false);
        // The frame takes touches and reports clicks even before a click listener is set.
        setClickable(true);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /** Sets the drawable resource of the round background behind the icon. */
    public void setIconBg(int resId) {
        iconView.setBackgroundResource(resId);
    }

    /** Space between the round edge and the icon, on every side. */
    public void setIconPaddingDp(int paddingDp) {
        // Converts once to whole pixels and uses the same value on all four sides.
        int padding = DimensionUtil.dpToPx(paddingDp);
        iconView.setPadding(padding, padding, padding, padding);
    }

    public void setIconPaddingDp(float paddingDp) {
        // Float overload for fractional sizes such as 2.5 dp; the rounding is left to
        // DimensionUtil.
        int padding = DimensionUtil.dpToPx(paddingDp);
        iconView.setPadding(padding, padding, padding, padding);
    }

    /** Gives the round part a fixed diameter, centred in the view. */
    public void setIconSizeDp(int sizeDp) {
        int size = DimensionUtil.dpToPx(sizeDp);
        // Overwrites any layout params from XML, margins included; width equals height, so the
        // round part fills a square.
        iconView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }
}
