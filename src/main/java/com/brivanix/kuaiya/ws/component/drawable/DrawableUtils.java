/*
 * Gets drawables by resource id through ResourcesUtil and DrawableUtil and tints them with a
 * colour resource resolved at each call. getTintedDrawable mutates the drawable and wraps it with
 * DrawableCompat before tinting, which lets one call tint vector and bitmap drawables alike.
 */
package com.brivanix.kuaiya.ws.component.drawable;

import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.util.DrawableUtil;

/**
 * Drawables by resource id, plain or tinted with a colour resource. Tinted drawables are own
 * copies, so tinting one never changes the same drawable shown elsewhere.
 */
public class DrawableUtils {

    public static Drawable getDrawable(int resId) {
        return ResourcesUtil.getDrawable(resId);
    }

    public static VectorDrawableCompat getVectorDrawable(int resId) {
        return DrawableUtil.getVectorDrawable(resId);
    }

    /** The vector drawable resId tinted with the colour resource colorResId. */
    public static VectorDrawableCompat getVectorDrawable(int resId, int colorResId) {
        VectorDrawableCompat drawable = getVectorDrawable(resId);
        // The tint goes on the instance DrawableUtil returned; the colour is read from the
        // resource on every call.
        drawable.setTint(ResourcesUtil.getColor(colorResId));
        return drawable;
    }

    /** The drawable resId (vector or bitmap) tinted with the colour resource colorResId. */
    public static Drawable getTintedDrawable(int resId, int colorResId) {
        // mutate() gives this drawable its own state before the tint; DrawableCompat.wrap lets
        // setTint work through the support library on older platforms too.
        Drawable drawable = DrawableCompat.wrap(getDrawable(resId).mutate());
        DrawableCompat.setTint(drawable, ResourcesUtil.getColor(colorResId));
        return drawable;
    }
}
