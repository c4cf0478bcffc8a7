/*
 * Inflates a title bar layout into this FrameLayout, looks up its parts once, and wires their taps
 * to three TitleListener callbacks, each dropped while no listener is set. Most setters change one
 * part's text or visibility directly, but a few keep state between calls. rightButtonText and
 * rightButtonChecked feed updateRightButton, titleShown and the custom layout's children together
 * decide which middle part shows, and the edit-mode fields save the image buttons' visibility for
 * restoring. Centring happens in onMeasure, so side changes take effect on the next layout pass,
 * which refreshLayout requests.
 */
package com.brivanix.kuaiya.ws.component.view.titleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabView;

/**
 * The title bar of a page: a left (back) button with arrow and text and an optional close button
 * at the start; the title with an optional subtitle, or a custom view such as a TitleTabView, in the
 * middle; and at the end an inner image button, an image button, a text button and a select-all
 * check.
 * <p>
 * Taps are reported to the TitleListener: the back and close buttons as onBackClick, the title and
 * the inner image button as onTitleClick, the image button, the text button and the select-all
 * check as onMenuClick.
 * <p>
 * The middle part always stays centred: on every measure it is kept clear of the wider of the start
 * and end parts on both sides.
 */
public class TitleView extends FrameLayout {

    /**
     * The start and end groups are measured in onMeasure to size the middle part's side margins.
     */
    private LinearLayout startLayout;
    private View leftLayout;
    private ImageView leftImageView;
    private TextView leftTextView;
    private ImageView closeImageView;
    private LinearLayout titleLayout;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private FrameLayout customLayout;
    private LinearLayout endLayout;
    private ImageView rightInnerImageView;
    private ImageView rightImageView;
    private TextView rightTextView;
    private ImageView selectAllImageView;

    private TitleListener listener;

    /**
     * Remembered so that dropping a custom title view brings the title back only if showTitle did
     * not hide it.
     */
    private boolean titleShown = true;
    /** Text given to the right button; without one, updateRightButton shows select-all text. */
    private CharSequence rightButtonText;
    /**
     * Read only by updateRightButton; setting it alone changes nothing on screen.
     */
    private boolean rightButtonChecked;
    /**
     * Written and read only in setSelectAllChecked to pick the check icon.
     */
    private boolean selectAllChecked;

    /**
     * Guards the saved visibilities below, since a second enterEditMode would otherwise save GONE
     * over them.
     */
    private boolean editMode;
    /**
     * These saved visibilities mean something only while editMode is true.
     */
    private int rightImageVisibilityBeforeEdit;
    private int rightInnerImageVisibilityBeforeEdit;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come first, because every lookup below finds its view among the inflated
        // children.
        inflate(context, R.layout.view_titleview, this);
        setMinimumHeight(ResourcesUtil.getDimensionPixelSize(R.dimen.titleview_height));
        // A background given in XML is kept; the default colour applies only when none was set.
        if (getBackground() == null) {
            setBackgroundColor(ResourcesUtil.getColor(R.color.titleview_bg));
        }

        startLayout = (LinearLayout) findViewById(R.id.titleview_layout_start);
        leftLayout = findViewById(R.id.titleview_layout_left);
        leftImageView = (ImageView) findViewById(R.id.titleview_imageview_left);
        leftTextView = (TextView) findViewById(R.id.titleview_textview_left);
        closeImageView = (ImageView) findViewById(R.id.titleview_imageview_close);
        titleLayout = (LinearLayout) findViewById(R.id.titleview_layout_title);
        titleTextView = (TextView) findViewById(R.id.titleview_textview_title);
        subTitleTextView = (TextView) findViewById(R.id.titleview_textview_subtitle);
        customLayout = (FrameLayout) findViewById(R.id.titleview_layout_custom);
        endLayout = (LinearLayout) findViewById(R.id.titleview_layout_end);
        rightInnerImageView = (ImageView) findViewById(R.id.titleview_imageview_right_inner);
        rightImageView = (ImageView) findViewById(R.id.titleview_imageview_right);
        rightTextView = (TextView) findViewById(R.id.titleview_textview_right);
        selectAllImageView = (ImageView) findViewById(R.id.titleview_imageview_select_all);

        OnClickListener backClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setOnTitleViewListener may be called any
                // time after construction.
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        };
        leftLayout.setOnClickListener(backClick);
        closeImageView.setOnClickListener(backClick);

        OnClickListener titleClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick();
                }
            }
        };
        titleLayout.setOnClickListener(titleClick);
        rightInnerImageView.setOnClickListener(titleClick);

        OnClickListener menuClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        };
        rightImageView.setOnClickListener(menuClick);
        rightTextView.setOnClickListener(menuClick);
        selectAllImageView.setOnClickListener(menuClick);

        // Attributes exist only when inflated from XML; a view built in code keeps the layout's
        // defaults, including the arrow's visibility.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            String title = a.getString(R.styleable.TitleView_titleview_title);
            String leftText = a.getString(R.styleable.TitleView_titleview_left_text);
            // Defaults to true, so when the attribute is absent the call below makes the arrow
            // visible.
            boolean leftIconVisible = a.getBoolean(R.styleable.TitleView_titleview_left_icon_visible, true);
            String rightText = a.getString(R.styleable.TitleView_titleview_right_text);
            Drawable rightImage = a.getDrawable(R.styleable.TitleView_titleview_right_image);
            a.recycle();

            if (title != null) {
                setTitle(title);
            }
            if (leftText != null) {
                setLeftButtonText(leftText);
            }
            setLeftIconVisible(leftIconVisible);
            if (rightText != null) {
                // Storing the text keeps updateRightButton from replacing it with select-all
                // wording.
                rightButtonText = rightText;
                rightTextView.setText(rightText);
                rightTextView.setVisibility(VISIBLE);
            }
            if (rightImage != null) {
                setRightImageView(rightImage);
            }
        }
    }

    /**
     * Keeps the title (or the custom view) centred and clear of the start and end parts: both of
     * its side margins become the wider of the two parts.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both side groups are measured first with the bar's own specs, so their widths are known
        // before the margins are set. super.onMeasure then measures every child again, now with
        // the new margins.
        measureChild(startLayout, widthMeasureSpec, heightMeasureSpec);
        measureChild(endLayout, widthMeasureSpec, heightMeasureSpec);
        // A GONE group counts as zero whatever width it last measured, so hiding one side frees
        // its space. For example, start 120 px and end 200 px give margins of 200 px on both
        // sides, leaving 680 px centred for the title in a 1080 px bar; with the end GONE the
        // margins drop to 120 px.
        int startWidth = startLayout.getVisibility() == GONE ? 0 : startLayout.getMeasuredWidth();
        int endWidth = endLayout.getVisibility() == GONE ? 0 : endLayout.getMeasuredWidth();
        int margin = Math.max(startWidth, endWidth);
        applySideMargins(titleLayout, margin);
        applySideMargins(customLayout, margin);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static void applySideMargins(View view, int margin) {
        // Assumes the view's params carry margins; params of another kind would throw
        // ClassCastException here.
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        // Both the absolute and the relative margins are set, so the result is the same in
        // left-to-right and right-to-left layouts.
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);
    }

    public void setOnTitleViewListener(TitleListener listener) {
        this.listener = listener;
    }

    // ---- title ----

    public void setTitle(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleTextView.setText(subTitle);
    }

    public void setSubTitleVisible(boolean visible) {
        subTitleTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the title; while a custom title view is set, the title stays hidden. */
    public void showTitle(boolean show) {
        titleShown = show;
        updateTitleVisibility();
    }

    private void updateTitleVisibility() {
        // A custom view wins: while one is present the title stays hidden even when titleShown is
        // true, and titleShown decides only once the custom layout is empty.
        boolean hasCustom = customLayout.getChildCount() > 0;
        titleLayout.setVisibility(titleShown && !hasCustom ? VISIBLE : GONE);
        customLayout.setVisibility(hasCustom ? VISIBLE : GONE);
    }

    /**
     * Shows the tab view in place of the title. The view is taken out of the layout that holds it
     * now; calling this again with the view already shown changes nothing.
     */
    public void setCustomTitleView(TitleTabView view) {
        if (view == null) {
            return;
        }
        // When the view already sits in the custom layout, nothing is moved and only the
        // visibilities are refreshed.
        if (view.getParent() != customLayout) {
            // Detaching from the old parent first is needed because addView throws
            // IllegalStateException for a view that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clearing first keeps at most one custom view in the layout.
            customLayout.removeAllViews();
            // The view wraps its width, fills the bar's height and is centred.
            customLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.Gravity.CENTER));
        }
        updateTitleVisibility();
    }

    /** Removes the custom title view and shows the title again. */
    public void resetCustomTitleView() {
        // The title reappears only if titleShown is still true.
        customLayout.removeAllViews();
        updateTitleVisibility();
    }

    // ---- start side ----

    public void setLeftButtonText(int resId) {
        leftTextView.setText(resId);
    }

    public void setLeftButtonText(String text) {
        leftTextView.setText(text);
    }

    /** Shows or hides the arrow of the left button; its text stays. */
    public void setLeftIconVisible(boolean visible) {
        leftImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the whole left button, arrow and text. */
    public void setLeftButtonVisible(boolean visible) {
        leftLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftArrow(Drawable drawable) {
        leftImageView.setImageDrawable(drawable);
    }

    public void setCloseButtonVisible(boolean visible) {
        closeImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    // ---- end side ----

    /** Sets the text of the right button and shows it. */
    public void setRightButtonText(int resId) {
        // The resolved string is stored, so updateRightButton later sees it as the button's own
        // text.
        rightButtonText = ResourcesUtil.getString(resId);
        rightTextView.setText(rightButtonText);
        rightTextView.setVisibility(VISIBLE);
    }

    /** Sets the text of the right button and shows or hides it. */
    public void setRightButtonText(int resId, boolean visible) {
        setRightButtonText(resId);
        setRightButtonVisible(visible);
    }

    public void setRightButtonVisible(boolean visible) {
        rightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightButtonEnable(boolean enable) {
        rightTextView.setEnabled(enable);
        // A disabled button is also drawn at 40% opacity; enabling it restores full opacity.
        rightTextView.setAlpha(enable ? 1f : 0.4f);
    }

    /** Records the checked state of the right button; updateRightButton shows it. */
    public void setRightButtonChecked(boolean checked) {
        rightButtonChecked = checked;
    }

    /**
     * Shows the right button's state: its checked state as activated, and, when it was given no
     * text of its own, "Deselect all" while checked or "Select all" otherwise.
     */
    public void updateRightButton() {
        rightTextView.setActivated(rightButtonChecked);
        // For example, with no text of its own and rightButtonChecked true, the button reads
        // titleview_unselect_all. Once setRightButtonText has stored text, only the activated
        // state changes.
        if (TextUtils.isEmpty(rightButtonText)) {
            rightTextView.setText(rightButtonChecked ? R.string.titleview_unselect_all
                    : R.string.titleview_select_all);
        }
    }

    /** Sets the image button's image; a non-null image also shows the button. */
    public void setRightImageView(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        // A null image leaves the visibility as it was; use showRightImageView(false) to hide the
        // button.
        if (drawable != null) {
            rightImageView.setVisibility(VISIBLE);
        }
    }

    public void showRightImageView(boolean show) {
        rightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    /** The image button, e.g. as the anchor of a popup. */
    public ImageView getRightImageView() {
        return rightImageView;
    }

    /** Sets the inner image button's image; a non-null image also shows the button. */
    public void setRightInnerImageView(Drawable drawable) {
        rightInnerImageView.setImageDrawable(drawable);
        if (drawable != null) {
            rightInnerImageView.setVisibility(VISIBLE);
        }
    }

    public void setSelectAllVisible(boolean visible) {
        selectAllImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSelectAllChecked(boolean checked) {
        selectAllChecked = checked;
        // The icon is rebuilt from the checked state on every call.
        selectAllImageView.setImageDrawable(DrawableUtils.getVectorDrawable(
                selectAllChecked ? R.drawable.vc_views_checked : R.drawable.vc_views_unchecked));
    }

    // ---- whole bar ----

    /**
     * Edit mode: the image buttons act on the page rather than on a selection, so they are hidden
     * until exitEditMode shows them again as they were.
     */
    public void enterEditMode() {
        // Repeat calls are ignored so the visibilities saved by the first one survive.
        if (editMode) {
            return;
        }
        editMode = true;
        // Saving before hiding lets exit restore each button as it was, so a button that was
        // already GONE stays GONE.
        rightImageVisibilityBeforeEdit = rightImageView.getVisibility();
        rightInnerImageVisibilityBeforeEdit = rightInnerImageView.getVisibility();
        rightImageView.setVisibility(GONE);
        rightInnerImageView.setVisibility(GONE);
    }

    public void exitEditMode() {
        // Without a matching enter the saved fields hold nothing meaningful, so exit is ignored.
        if (!editMode) {
            return;
        }
        editMode = false;
        // Restoring overwrites any visibility set through showRightImageView or the image setters
        // while in edit mode.
        rightImageView.setVisibility(rightImageVisibilityBeforeEdit);
        rightInnerImageView.setVisibility(rightInnerImageVisibilityBeforeEdit);
    }

    /** Lays the bar out again after its parts changed, so the title is centred anew. */
    public void refreshLayout() {
        // requestLayout reruns onMeasure, which recomputes the centring margins, and invalidate
        // redraws the bar.
        requestLayout();
        invalidate();
    }

    /** Fades the bar in. */
    public void show() {
        AnimationUtils.show(this);
    }

    /** Fades the bar out and removes it from the layout. */
    public void hide() {
        AnimationUtils.hide(this);
    }
}
