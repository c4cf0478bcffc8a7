/*
 * A FrameLayout button that inflates an inner TextView and forwards all styling to it. The
 * constructors chain into init, which inflates the layout, puts the card background on the frame,
 * finds the TextView, and then applies any XML attributes through the same public setters callers
 * use. The setters treat -1 as "not set" and leave the TextView unchanged. That lets init pass its
 * defaults straight through.
 */
package com.brivanix.kuaiya.ws.component.view.wsbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.AppResources;

public class WsButton extends FrameLayout {

    private TextView mTextView;

    public WsButton(Context context) {
        this(context, null);
    }

    public WsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Must run before any setter, because every setter dereferences mTextView, which is only
     * assigned here after inflation.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, AppResources.Layout.view_wsbutton, this);
        setBackgroundResource(AppResources.DrawableIds.comm_card_single_normal);
        mTextView = (TextView) findViewById(AppResources.Id.textview_title);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.WsButton);
            int indexCount = typedArray.getIndexCount();

            // -1 marks an attribute missing from XML, and each setter below ignores -1, so a
            // missing attribute keeps the layout's own value. Padding starts at 0 instead, so
            // without its attribute the horizontal padding is set to zero.
            int bg = -1;
            int text = -1;
            int textColor = -1;
            float textSize = -1;
            float paddingHorizontal = 0;
            // getIndexCount and getIndex cover only the attributes actually present in XML, not
            // every entry of the styleable.
            for (int i = 0; i < indexCount; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == AppResources.Styleable.WsButton_wsbutton_bg) {
                    bg = typedArray.getResourceId(attr, -1);
                } else if (attr == AppResources.Styleable.WsButton_wsbutton_text) {
                    text = typedArray.getResourceId(attr, -1);
                } else if (attr == AppResources.Styleable.WsButton_wsbutton_textcolor) {
                    textColor = typedArray.getResourceId(attr, AppResources.Color.black_800);
                } else if (attr == AppResources.Styleable.WsButton_wsbutton_textsize) {
                    textSize = typedArray.getDimension(attr, -1);
                } else if (attr == AppResources.Styleable.WsButton_wsbutton_padding_horizontal) {
                    paddingHorizontal = typedArray.getDimension(attr, -1);
                }
            }
            // Recycled before the setters run, since every value has already been copied into
            // locals.
            typedArray.recycle();

            setBg(bg);
            setText(text);
            setTextColor(textColor);
            setTextSize(textSize);
            setPaddingHorizontalPx(paddingHorizontal);
        }
    }

    public void setBg(int resId) {
        if (resId != -1) {
            mTextView.setBackgroundResource(resId);
        }
    }

    public void setText(int resId) {
        if (resId != -1) {
            mTextView.setText(resId);
        }
    }

    public void setText(CharSequence text) {
        if (text != null) {
            mTextView.setText(text);
        }
    }

    public void setTextColor(int resId) {
        if (resId != -1) {
            mTextView.setTextColor(ResourcesUtil.getColor(resId));
        }
    }

    /**
     * The size is in pixels, matching getDimension in init, so it is applied with COMPLEX_UNIT_PX
     * to avoid a second scaling.
     */
    public void setTextSize(float size) {
        if (size != -1) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Takes dp and converts it to pixels before delegating to the pixel variant.
     */
    public void setPaddingHorizontal(float paddingDp) {
        setPaddingHorizontalPx(DimensionUtil.dpToPx(paddingDp));
    }

    /**
     * Only left and right change; top and bottom are read back from the TextView so they are kept.
     * The float is cast to int, so 10.7 px is truncated to 10.
     */
    public void setPaddingHorizontalPx(float paddingPx) {
        mTextView.setPadding((int) paddingPx, mTextView.getPaddingTop(), (int) paddingPx, mTextView.getPaddingBottom());
    }

    /**
     * Applied to the inner TextView, not the frame, after converting the dp argument to pixels.
     */
    public void setMinWidth(int minWidthDp) {
        mTextView.setMinWidth(DimensionUtil.dpToPx(minWidthDp));
    }
}
