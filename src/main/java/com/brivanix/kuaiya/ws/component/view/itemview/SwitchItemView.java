/*
 * Puts a SwitchCompat in ItemView's end slot and forwards row taps to it through performClick, so
 * a tap on the row toggles the switch and runs its click listener just as a direct tap would. The
 * checked state and both kinds of listener live on the switch itself.
 */
package com.brivanix.kuaiya.ws.component.view.itemview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * An ItemView with a switch in place of the arrow. A tap on the row toggles the switch as a tap on
 * the switch itself does.
 */
public class SwitchItemView extends ItemView {

    private SwitchCompat switchView;

    public SwitchItemView(Context context) {
        this(context, null);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        switchView = new SwitchCompat(context);
        setEndView(switchView);
        // Any later setOnClickListener on the row replaces this one, and row taps then stop
        // toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checked state first, then runs the switch's click
                // listener.
                switchView.performClick();
            }
        });
    }

    /** Sets the switch; a checked-change listener is told, a click listener is not. */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** Told after the user toggled the switch (already in its new state). */
    public void setOnSwitchClickListener(View.OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    /** Told on every change of the switch, by the user or by setChecked. */
    public void setOnSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
