/*
 * Wraps either a dialog content ad view or a dialog app ad view and wires up its exit button. Each
 * create method builds the child and applies the stored exit text and listener to it.
 * setExitButton stores new values and applies them again to any child that already exists. Because
 * of this, it gives the same result whether it is called before or after the children are created.
 */
package com.brivanix.kuaiya.web.ui.view.admob.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BaseBannerAdWrapperView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseAppAdView;
import com.brivanix.kuaiya.ws.component.admob.view.adview.nativead.BaseContentAdView;

public class DialogAdWrapperView extends BaseBannerAdWrapperView {
    /**
     * String resource for the exit button text; 0 means the layout's own text is kept.
     */
    private int mExitButtonResId;
    private View.OnClickListener mExitClickListener;

    public DialogAdWrapperView(Context context) {
        // Chains to the three-argument constructor with null attributes and a defStyleAttr of -1.
        this(context, null);
    }

    public DialogAdWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DialogAdWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected BaseContentAdView createContentAdView() {
        DialogContentAdView contentAdView = new DialogContentAdView(getContext());
        setButton(contentAdView.getExitButton());
        return contentAdView;
    }

    @Override
    protected BaseAppAdView createAppAdView() {
        DialogAppAdView appAdView = new DialogAppAdView(getContext());
        setButton(appAdView.getExitButton());
        return appAdView;
    }

    public void setExitButton(int res, View.OnClickListener listener) {
        mExitButtonResId = res;
        mExitClickListener = listener;

        // The casts assume the children were built by the create methods here, so they are dialog
        // views that have an exit button.
        if (mContentAdView != null) {
            setButton(((DialogContentAdView) mContentAdView).getExitButton());
        }
        if (mAppAdView != null) {
            setButton(((DialogAppAdView) mAppAdView).getExitButton());
        }
    }

    private void setButton(Button button) {
        if (mExitButtonResId != 0) {
            button.setText(mExitButtonResId);
        }
        // The listener is set even when it is null, so passing null removes one that was set
        // earlier.
        button.setOnClickListener(mExitClickListener);
    }

    @Override
    protected boolean isCardStyle() {
        return false;
    }
}
