/*
 * Loads vector drawables through the support library.
 */
package com.brivanix.kuaiya.ws.base.util;

import android.support.graphics.drawable.VectorDrawableCompat;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

public class DrawableUtil {

    /** Inflates a vector drawable resource, also on devices without native vector support. */
    public static VectorDrawableCompat getVectorDrawable(int resId) {
        // With a null theme, theme attributes in the drawable are not resolved; create returns
        // null when the resource cannot be inflated.
        return VectorDrawableCompat.create(ResourcesUtil.getContext().getResources(), resId, null);
    }
}
