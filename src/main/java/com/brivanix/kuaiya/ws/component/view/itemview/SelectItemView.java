/*
 * Adds a 24 dp ImageView to ItemView's end slot and redraws it from the View's own selected flag
 * whenever setSelected runs. The click listener set in the constructor flips that flag, then
 * passes the new value to the OnSelectItemViewListener.
 */
package com.brivanix.kuaiya.ws.component.view.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

/**
 * An ItemView with a check mark in place of the arrow. A tap on the row toggles its selected state
 * and tells the listener; setSelected changes it without telling.
 */
public class SelectItemView extends ItemView {

    public interface OnSelectItemViewListener {
        void onSelectChanged(boolean isSelected);
    }

    private ImageView checkView;
    private OnSelectItemViewListener listener;

    public SelectItemView(Context context) {
        this(context, null);
    }

    public SelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkView = new ImageView(context);
        int size = DimensionUtil.dpToPx(24);
        // FrameLayout params, because ItemView's end slot is a FrameLayout.
        checkView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
        setEndView(checkView);
        // Draws the mark for the current state, which an earlier setSelected call could not do
        // while checkView was still null.
        updateCheckView();
        // This listener is the toggle, and a caller's own setOnClickListener on the row replaces
        // it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles before notifying, so the listener receives the new state.
                setSelected(!isSelected());
                if (listener != null) {
                    listener.onSelectChanged(isSelected());
                }
            }
        });
    }

    public void setOnSelectItemViewListener(OnSelectItemViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // The row tap also comes through here, so both paths redraw the mark.
        super.setSelected(selected);
        updateCheckView();
    }

    private void updateCheckView() {
        // setSelected may run from a super constructor before checkView exists.
        if (checkView == null) {
            return;
        }
        checkView.setImageDrawable(DrawableUtils.getVectorDrawable(
                isSelected() ? R.drawable.vc_views_checked : R.drawable.vc_views_unchecked));
    }
}
