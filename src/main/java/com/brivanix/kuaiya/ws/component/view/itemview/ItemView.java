/*
 * Builds a horizontal row from an inflated layout, fills it from itemview_* XML attributes, and
 * lets subclasses swap the trailing view through setEndView. setType stores the row type and
 * replaces the background with a ripple over a card whose rounded corners depend on that type. It
 * then invalidates the row so onDraw can add or drop the one-pixel divider. The type from XML is
 * applied last in init, after the row is made clickable.
 */
package com.brivanix.kuaiya.ws.component.view.itemview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * A settings row: optional icon, title, optional red badge, description on the end side and an
 * arrow. Its type (R.integer itemview_single, itemview_list_top, itemview_list_middle,
 * itemview_list_bottom) shapes the card it sits in: a single row has all corners rounded, the
 * top / bottom row of a list only its top / bottom corners, and the top and middle rows draw a
 * divider below themselves.
 */
public class ItemView extends LinearLayout {

    /**
     * Compared against the itemview_type attribute value and setType's argument; any other number
     * gets square corners and no divider.
     */
    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_LIST_TOP = 1;
    private static final int TYPE_LIST_MIDDLE = 2;
    private static final int TYPE_LIST_BOTTOM = 3;

    private ImageView iconView;
    private TextView titleView;
    private View badgeView;
    private TextView descView;
    private FrameLayout endLayout;

    private int type = TYPE_SINGLE;
    /**
     * Shares its colour with the ripple built in setType.
     */
    private final Paint dividerPaint = new Paint();

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is only a minimum, so a long title or a tall end view can make the row taller.
        setMinimumHeight(ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_height));
        int padding = DimensionUtil.dpToPx(16);
        setPaddingRelative(padding, 0, padding, 0);
        // Lets onDraw run for the divider, since a ViewGroup is set by default not to draw itself.
        setWillNotDraw(false);
        dividerPaint.setColor(ResourcesUtil.getColor(R.color.itemview_divider_color));

        inflate(context, R.layout.view_itemview, this);
        iconView = (ImageView) findViewById(R.id.itemview_imageview_icon);
        titleView = (TextView) findViewById(R.id.itemview_textview_title);
        badgeView = findViewById(R.id.itemview_view_badge);
        descView = (TextView) findViewById(R.id.itemview_textview_desc);
        endLayout = (FrameLayout) findViewById(R.id.itemview_layout_end);

        // Rows built in code start as single rows.
        int typeAttr = TYPE_SINGLE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            String title = a.getString(R.styleable.ItemView_itemview_title);
            String desc = a.getString(R.styleable.ItemView_itemview_desc);
            Drawable icon = a.getDrawable(R.styleable.ItemView_itemview_icon);
            typeAttr = a.getInt(R.styleable.ItemView_itemview_type, TYPE_SINGLE);
            a.recycle();
            if (title != null) {
                setTitle(title);
            }
            if (desc != null) {
                setDesc(desc);
            }
            // A missing icon attribute leaves the icon view as the layout defines it, instead of
            // calling setIcon(null).
            if (icon != null) {
                setIcon(icon);
            }
        }
        setClickable(true);
        // Runs even without attributes, so every row gets its card background.
        setType(typeAttr);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(int resId) {
        descView.setText(resId);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    /** The description text, empty when none is set. */
    public String getDesc() {
        return descView.getText().toString();
    }

    /** Shows drawable before the title; null hides the icon. */
    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        // GONE frees the icon's space in the row instead of leaving a blank gap.
        iconView.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    /** Shows or hides the red dot after the title, e.g. for something new behind the row. */
    public void showBadge(boolean show) {
        badgeView.setVisibility(show ? VISIBLE : GONE);
    }

    /** One of R.integer itemview_single, _list_top, _list_middle, _list_bottom. */
    public void setType(int type) {
        this.type = type;
        // Example: at density 3 the radius is 12 px, so a top row gets 12 px on both top corners
        // and 0 on the bottom ones.
        float radius = DimensionUtil.dpToPx(4);
        float top = type == TYPE_SINGLE || type == TYPE_LIST_TOP ? radius : 0;
        float bottom = type == TYPE_SINGLE || type == TYPE_LIST_BOTTOM ? radius : 0;
        GradientDrawable card = new GradientDrawable();
        card.setColor(ResourcesUtil.getColor(R.color.itemview_bg));
        // Eight values, an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left; the first four are therefore the top corners.
        card.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        // With a null mask the ripple is masked by the card, so it follows the rounded corners. A
        // new drawable is built on every call.
        setBackground(new RippleDrawable(
                ColorStateList.valueOf(ResourcesUtil.getColor(R.color.itemview_divider_color)), card, null));
        // Needed when the type of a row already on screen changes, because the divider depends on
        // the type.
        invalidate();
    }

    /** Puts view in place of the arrow at the end of the row. */
    protected void setEndView(View view) {
        // Whatever endLayout held before is removed, so it always holds exactly one view.
        endLayout.removeAllViews();
        endLayout.addView(view);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only top and middle rows draw a divider; a bottom or single row ends the card.
        if (type == TYPE_LIST_TOP || type == TYPE_LIST_MIDDLE) {
            // Below the content, from the title's start to the end edge.
            int height = getHeight();
            int start = getPaddingStart();
            // Example: with width 1080 and start padding 48, the line covers x 48..1080 left to
            // right and x 0..1032 right to left, always the bottom pixel row.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                canvas.drawRect(0, height - 1, getWidth() - start, height, dividerPaint);
            } else {
                canvas.drawRect(start, height - 1, getWidth(), height, dividerPaint);
            }
        }
    }
}
