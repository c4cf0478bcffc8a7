/*
 * Builds a horizontal row holding a single TextView, created in code at 16 sp in the tip text
 * colour. Its text comes from the tipview_title attribute when inflated from XML, or from setTitle
 * later.
 */
package com.brivanix.kuaiya.ws.component.view.tipview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * A heading line above a block of instructions. Its padding (set by the page) keeps the text clear
 * of buttons drawn beside it.
 */
public class TipView extends LinearLayout {

    private TextView titleView;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(ResourcesUtil.getColor(R.color.tipview_text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 lets the text take all the width the row's padding leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipView);
            String title = a.getString(R.styleable.TipView_tipview_title);
            // The array is recycled as soon as the string is read; nothing else is read from it.
            a.recycle();
            // Without the attribute the text stays empty until setTitle is called.
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
