/*
 * Lays out a horizontal search bar from an inflated layout. It has an edit field, a clear button
 * shown only while the field holds any text, and an end image button that opens a list popup, but
 * only after initPopupWindow has built one. Every listener is wired once in init, which all
 * constructors reach, and each reads the fields at event time. The soft keyboard is hidden on the
 * search key, before the popup opens, and in cancelSearch.
 */
package com.brivanix.kuaiya.ws.component.view.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;

import java.util.ArrayList;

/**
 * A search field with a clear button, and an optional image button at the end (usually sort) that
 * opens a list popup. The page filtering by it watches its EditText.
 */
public class DmSearchView extends LinearLayout {

    private EditText editText;
    private ImageView clearImageView;
    private ImageView rightImageView;
    /**
     * Null until initPopupWindow runs; while it is null, taps on the end button are ignored and
     * the keyboard stays up.
     */
    private DmListPopupWindow popupWindow;

    /** The sort icon for setRightImageButton. */
    public static Drawable getSortDrawable() {
        return DrawableUtils.getVectorDrawable(R.drawable.vc_dmsearchview_sort, R.color.dmsearchview_icon_color);
    }

    public DmSearchView(Context context) {
        // Chains to the three-argument constructor with no attributes, so init runs exactly once
        // whichever constructor is used.
        this(context, null);
    }

    public DmSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DmSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DimensionUtil.dpToPx(8);
        setPadding(padding, padding, padding, padding);
        // Inflating with this as root adds the layout's children to this view, which the lookups
        // below rely on, so it must come before them.
        inflate(context, R.layout.view_dmsearchview, this);
        editText = (EditText) findViewById(R.id.dmsearchview_edittext);
        clearImageView = (ImageView) findViewById(R.id.dmsearchview_imageview_clear);
        rightImageView = (ImageView) findViewById(R.id.dmsearchview_imageview_right);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, spaces included, so the clear button can show while
                // hasInputKey is still false.
                clearImageView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        // The list filters while typing, so the search key only closes the keyboard.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions lets the
                // field handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        clearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the clear button again.
                editText.setText("");
            }
        });
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    hideSoftKeyboard();
                    popupWindow.showAsDropDown(rightImageView);
                }
            }
        });
    }

    public void showRightImageButton(boolean show) {
        rightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightImageButton(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
    }

    /**
     * Makes the end image button open a list popup titled titleRes with items, the item at
     * selectedPosition checked. A picked item is checked and its position given to listener.
     */
    public void initPopupWindow(int titleRes, ArrayList<PopupItem> items, int selectedPosition,
                                OnItemSelectListener listener) {
        // Each call builds a new popup and replaces the previous one, so a tap opens the latest
        // items and reports to the latest listener.
        popupWindow = new DmListPopupWindow(getContext());
        popupWindow.setIsSelectMode(true);
        popupWindow.setContent(titleRes, items, selectedPosition, listener);
    }

    /** Whether a search keyword (other than blanks) is typed in. */
    public boolean hasInputKey() {
        // Trimming makes a field of only spaces count as empty, so "  " gives false.
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /** Ends the search: empties the field and drops its focus and the keyboard. */
    public void cancelSearch() {
        editText.setText("");
        // Called on this layout, clearFocus reaches the focused child, the edit field.
        clearFocus();
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        DimensionUtil.hideSoftInput(editText);
    }
}
