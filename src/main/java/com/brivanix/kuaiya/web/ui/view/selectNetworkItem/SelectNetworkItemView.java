/*
 * An ItemView whose end view is a 24 dp check image, visible only while the view itself is
 * selected. Every change of selection through setSelected also refreshes the check. The
 * constructor refreshes it once after attaching, so a new row starts with the check hidden unless
 * it is already selected.
 */
package com.brivanix.kuaiya.web.ui.view.selectNetworkItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;

/**
 * One network row (icon, title) in a single-choice list: the selected row shows a check mark at
 * its end, the others show nothing. Clicks go to the listener the screen sets.
 */
public class SelectNetworkItemView extends ItemView {

    private ImageView checkView;

    public SelectNetworkItemView(Context context) {
        this(context, null);
    }

    public SelectNetworkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectNetworkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkView = new ImageView(context);
        // dpToPx turns 24 dp into pixels for the current density, so the mark keeps the same
        // physical size on every screen.
        int size = DimensionUtil.dpToPx(24);
        checkView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        checkView.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.vc_comm_single_select, R.color.blue_500));
        setEndView(checkView);
        updateCheckView();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateCheckView();
    }

    private void updateCheckView() {
        // setSelected may run from a super constructor before checkView exists.
        if (checkView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the check's space, so the titles of selected and
        // unselected rows line up.
        checkView.setVisibility(isSelected() ? VISIBLE : INVISIBLE);
    }
}
