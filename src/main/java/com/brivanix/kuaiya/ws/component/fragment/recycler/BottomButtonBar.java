/*
 * Builds a horizontal bar of buttons keyed by indexes that the caller picks, not by the order they
 * are created in. Setting a white or blue style on an index goes through obtainButton, which
 * creates the button on first use, places it among its siblings by index and copies the bar's
 * current enabled state onto it; later style calls restyle that same button. The text and enabled
 * setters only touch buttons that already exist. Clicks go to one listener, which receives the
 * index rather than the view.
 */
package com.brivanix.kuaiya.ws.component.fragment.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * Row of equally wide buttons under a list. A button is created the first time its index is given
 * a style (white or blue) and sits left of every button with a higher index. A disabled button is
 * drawn faded and ignores clicks.
 */
public class BottomButtonBar extends LinearLayout {

    public interface OnButtonClickListener {
        void onButtonClick(int index);
    }

    /**
     * Keyed by button index; each value is the view that sits in the bar, so a lookup finds the
     * child to restyle.
     */
    private final SparseArray<TextView> buttons = new SparseArray<>();
    /**
     * Read at click time, so a listener set after the buttons were created still gets their
     * clicks; while it is null, clicks are dropped.
     */
    private OnButtonClickListener onButtonClickListener;

    public BottomButtonBar(Context context) {
        this(context, null);
    }

    public BottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = DimensionUtil.dpToPx(8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ResourcesUtil.getColor(R.color.bottombar_background));
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    /** Light button with dark text, for secondary actions. */
    public void setWhiteButton(int index, int textRes) {
        TextView button = obtainButton(index);
        button.setBackgroundColor(ResourcesUtil.getColor(R.color.bottombar_button_white));
        button.setTextColor(ResourcesUtil.getColor(R.color.bottombar_button_white_text));
        button.setText(textRes);
    }

    /** Blue button with white text, for the main action. */
    public void setBlueButton(int index, int textRes) {
        TextView button = obtainButton(index);
        button.setBackgroundColor(ResourcesUtil.getColor(R.color.bottombar_button_blue));
        button.setTextColor(ResourcesUtil.getColor(R.color.bottombar_button_blue_text));
        button.setText(textRes);
    }

    /**
     * Does nothing for an index that has never been styled; it never creates a button.
     */
    public void setButtonText(int index, int textRes) {
        TextView button = buttons.get(index);
        if (button != null) {
            button.setText(textRes);
        }
    }

    public void setButtonText(int index, String text) {
        TextView button = buttons.get(index);
        if (button != null) {
            button.setText(text);
        }
    }

    /** Enables or disables every button. */
    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so isEnabled() reports the new state, which obtainButton copies onto
        // buttons created later.
        super.setEnabled(enabled);
        for (int i = 0; i < buttons.size(); i++) {
            applyEnabled(buttons.valueAt(i), enabled);
        }
    }

    /**
     * Changes only that button and leaves the bar's own state alone, so a later
     * setEnabled(boolean) overrides it.
     */
    public void setEnabled(boolean enabled, int index) {
        TextView button = buttons.get(index);
        if (button != null) {
            applyEnabled(button, enabled);
        }
    }

    private void applyEnabled(TextView button, boolean enabled) {
        // A disabled view does not run its click listener, so the fade to 40% opacity is only the
        // visual cue.
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    private TextView obtainButton(final int index) {
        // A second style call on the same index restyles this view in place, keeping its position
        // and click listener.
        TextView button = buttons.get(index);
        if (button != null) {
            return button;
        }
        button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        int padding = DimensionUtil.dpToPx(10);
        button.setPadding(padding, padding, padding, padding);
        // index is captured per button, so each click reports the index the button was created
        // for.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(index);
                }
            }
        });
        // Width 0 with weight 1 gives every button an equal share of the width left after padding
        // and margins.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        int margin = DimensionUtil.dpToPx(4);
        params.setMargins(margin, 0, margin, 0);
        // Buttons with a lower index come first, whatever order they were created in.
        int position = 0;
        // For example, with buttons 0 and 2 present, creating button 1 counts one lower key and
        // inserts it at child position 1, between them.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.keyAt(i) < index) {
                position++;
            }
        }
        addView(button, position, params);
        buttons.put(index, button);
        // A button added while the bar is disabled starts out disabled as well.
        applyEnabled(button, isEnabled());
        return button;
    }
}
