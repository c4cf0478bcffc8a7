/*
 * A vertical card with a single title row whose visibility follows RecAppManager. Each refresh()
 * call asks the manager whether recommended apps exist, shows or removes the card, then reports
 * the outcome to the one registered listener. Nothing is cached, so the card changes only when
 * refresh() is called again.
 */
package com.brivanix.kuaiya.ws.component.recapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.recapp.RecAppManager;

/**
 * The recommended-apps card of the discover page. It is shown only while RecAppManager has
 * recommended apps; refresh() checks again and tells the listener whether the card is shown.
 */
public class RecAppView extends LinearLayout {

    public interface OnRecAppViewListener {
        /** refresh() found recommended apps (shown true) or none (the card is hidden). */
        void onRecAppViewRefreshed(boolean shown);
    }

    private OnRecAppViewListener listener;

    public RecAppView(Context context) {
        this(context, null);
    }

    /**
     * Used by layout inflation and by the one-argument constructor. It builds the card background,
     * 16 dp padding on every side and the title in code, so no layout file is needed.
     */
    public RecAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.comm_card_single_normal);
        int padding = DimensionUtil.dpToPx(16);
        setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.recappview_title);
        titleView.setTextColor(ResourcesUtil.getColor(R.color.itemview_title_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the card when there are recommended apps, hides it otherwise. */
    public void refresh() {
        boolean shown = RecAppManager.getInstance().hasRecApp();
        // GONE rather than INVISIBLE, so a hidden card takes no space in the page.
        setVisibility(shown ? VISIBLE : GONE);
        if (listener != null) {
            listener.onRecAppViewRefreshed(shown);
        }
    }

    /**
     * Holds one listener: a new call replaces it, and null stops the reports.
     */
    public void setOnRecAppViewListener(OnRecAppViewListener listener) {
        this.listener = listener;
    }
}
