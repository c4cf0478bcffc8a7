/*
 * Inflates three tab buttons into a horizontal row and keeps one selected index that decides which
 * button shows as selected. Taps go through onButtonClick, which ignores the selected tab, moves
 * the selection and then calls the matching listener method. selectButton and its shorthands move
 * the selection without any callback. The left tab starts selected.
 */
package com.brivanix.kuaiya.ws.component.view.titletabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * A segmented control of two or three tabs (left, middle, right; indices 0, 1, 2) for the top of a
 * page or the middle of a TitleView. The middle tab shows only once it has a text. Exactly one tab
 * is selected; a tap on another tab selects it and tells the listener.
 */
public class TitleTabView extends LinearLayout {

    private View buttonsLayout;
    private final TextView[] buttons = new TextView[3];
    /**
     * Holds -1 only until init selects the left tab; afterwards it is always 0, 1 or 2.
     */
    private int selectedIndex = -1;
    private TitleTabViewListener listener;

    public TitleTabView(Context context) {
        this(context, null);
    }

    public TitleTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(ResourcesUtil.getDimensionPixelSize(R.dimen.titleview_height));
        inflate(context, R.layout.view_titletabview, this);
        buttonsLayout = findViewById(R.id.titletabview_layout_buttons);
        buttons[0] = (TextView) findViewById(R.id.titletabview_button_left);
        buttons[1] = (TextView) findViewById(R.id.titletabview_button_middle);
        buttons[2] = (TextView) findViewById(R.id.titletabview_button_right);
        for (int i = 0; i < buttons.length; i++) {
            // A final copy is needed for the anonymous listener to capture each loop's index.
            final int index = i;
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(index);
                }
            });
        }
        // Since the left tab starts selected, a first tap on it reports nothing.
        selectButton(0);
    }

    private void onButtonClick(int index) {
        if (index == selectedIndex) {
            return;
        }
        // The selection is updated before the callback, so a listener looking at the view sees the
        // new tab already marked selected.
        selectButton(index);
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onLeftTabSelected();
        } else if (index == 1) {
            listener.onMiddleTabSelected();
        } else {
            listener.onRightTabSelected();
        }
    }

    public void setOnTitleTabViewListener(TitleTabViewListener listener) {
        this.listener = listener;
    }

    /** Marks tab index (0 left, 1 middle, 2 right) as selected without telling the listener. */
    public void selectButton(int index) {
        // Out-of-range indices are ignored and leave the selection unchanged; selectButton(3), for
        // example, does nothing.
        if (index < 0 || index >= buttons.length) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < buttons.length; i++) {
            // Exactly one button gets the selected state, so drawables keyed on that state mark a
            // single tab.
            buttons[i].setSelected(i == index);
        }
    }

    public void selectLeftButton() {
        selectButton(0);
    }

    public void selectMiddleButton() {
        // Visibility is not checked, so this can select a middle tab that is not shown.
        selectButton(1);
    }

    public void selectRightButton() {
        selectButton(2);
    }

    public void setLeftButtonText(int resId) {
        buttons[0].setText(resId);
    }

    /** Sets the middle tab's text and shows it, making the control three tabs wide. */
    public void setMiddleButtonText(int resId) {
        buttons[1].setText(resId);
        buttons[1].setVisibility(VISIBLE);
    }

    public void setRightButtonText(int resId) {
        buttons[2].setText(resId);
    }

    /** Sets the width of the tab group in pixels; the tabs share it equally. */
    public void setWidthPx(int widthPx) {
        // Changes the params the layout inflated for the group and sets them back, which requests
        // a new layout.
        ViewGroup.LayoutParams lp = buttonsLayout.getLayoutParams();
        lp.width = widthPx;
        buttonsLayout.setLayoutParams(lp);
    }
}
