/*
 * Holds the icon and title for a popup-window item. The title string is looked up from its
 * resource on every getText call.
 */
package com.brivanix.kuaiya.ws.component.popupwindow;

import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

public class PopupItem {

    // icon and title
    private VectorDrawableCompat iconDrawable;
    private int iconResId = -1;
    private int textResId;

    public PopupItem(int id, int preTheme, int titleId) {
        iconDrawable = DrawableUtils.getVectorDrawable(id, preTheme);
        textResId = titleId;
    }

    public Drawable getIcon() {
        // An iconResId other than -1 takes priority over the vector drawable built in the
        // constructor from id and preTheme.
        return iconResId != -1 ? ResourcesUtil.getDrawable(iconResId) : iconDrawable;
    }

    public String getText() {
        return ResourcesUtil.getString(textResId);
    }

}
