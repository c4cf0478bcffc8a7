/*
 * Builds an empty-list view entirely in code: a vertical, centred LinearLayout with 24 dp padding
 * holding an ImageView, a title TextView and a description TextView, all hidden at first. Each
 * setter writes its child and then sets that child's visibility from the new value, so passing a
 * null drawable or empty text hides the child again. Sizes in dp go through DimensionUtil.dpToPx
 * before they reach the layout params.
 */
package com.brivanix.kuaiya.ws.component.fragment.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * The view a list shows while it has no items: an image above a title and a description, centred.
 * Sizes are in dp; a title or description that is never set stays hidden.
 */
public class EmptyStateView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descView;

    public EmptyStateView(Context context) {
        // Chains to the attribute constructor with no attributes, so creating the view in code and
        // inflating it from XML share one setup.
        this(context, null);
    }

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DimensionUtil.dpToPx(24);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        // Hidden until setImage receives a drawable, so an unused image takes no space.
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp, so this 16 and the description's 14 scale with the user's
        // font size.
        titleView.setTextSize(16);
        titleView.setTextColor(ResourcesUtil.getColor(R.color.menurecycler_primary_text));
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        descView.setTextSize(14);
        descView.setTextColor(ResourcesUtil.getColor(R.color.menurecycler_secondary_text));
        descView.setVisibility(GONE);
        LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the description has a fixed top margin; the gap between image and title comes from
        // setImageMarginBottom.
        descParams.topMargin = DimensionUtil.dpToPx(8);
        addView(descView, descParams);
    }

    public void setImage(Drawable drawable, int widthDp, int heightDp) {
        imageView.setImageDrawable(drawable);
        // These are the LinearLayout params given when the child was added, so the cast holds;
        // setting them back makes the view lay out again.
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = DimensionUtil.dpToPx(widthDp);
        lp.height = DimensionUtil.dpToPx(heightDp);
        imageView.setLayoutParams(lp);
        // Width and height are applied even for a null drawable; the image then simply stays
        // hidden.
        imageView.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setImage(int drawableResId, int widthDp, int heightDp) {
        setImage(ResourcesUtil.getDrawable(drawableResId), widthDp, heightDp);
    }

    /** Space between the image and the title, in px. */
    public void setImageMarginBottom(int px) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.bottomMargin = px;
        imageView.setLayoutParams(lp);
    }

    public void setTitle(int resId) {
        setTitle(ResourcesUtil.getString(resId));
    }

    public void setTitle(String title) {
        setText(titleView, title);
    }

    public void setDesc(int resId) {
        setDesc(ResourcesUtil.getString(resId));
    }

    public void setDesc(String desc) {
        setText(descView, desc);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null and "" both hide the view, while whitespace-only text still shows it.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
