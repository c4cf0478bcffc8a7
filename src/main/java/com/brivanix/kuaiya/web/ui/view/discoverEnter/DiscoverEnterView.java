/*
 * An ItemView preset as the discover entry. All constructors chain to the three-argument one,
 * which sets the title, so a view made in code or from XML starts titled. The icon is set only by
 * setIcon and the recommended-app dot only by updateView.
 */
package com.brivanix.kuaiya.web.ui.view.discoverEnter;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.recapp.RecAppManager;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;

/**
 * The discover entry row shown as a list header: a tinted icon and the "Discover" title, with a
 * red dot while there are recommended apps. Clicks go to the listener the list sets.
 */
public class DiscoverEnterView extends ItemView {

    public DiscoverEnterView(Context context) {
        this(context, null);
    }

    public DiscoverEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTitle(R.string.recapp_discover);
    }

    /** Shows the vector drawableRes tinted with colorRes before the title. */
    public void setIcon(int drawableRes, int colorRes) {
        setIcon(DrawableUtils.getVectorDrawable(drawableRes, colorRes));
    }

    /** Sets the title again (e.g. after a language change) and the red dot for recommended apps. */
    public void updateView() {
        setTitle(R.string.recapp_discover);
        // The dot follows RecAppManager at the moment of the call; it does not refresh on its own
        // when the recommended apps change.
        showBadge(RecAppManager.getInstance().hasRecApp());
    }
}
