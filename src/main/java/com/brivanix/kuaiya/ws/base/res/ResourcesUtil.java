/*
 * Static shortcuts onto the application context's resources for strings, colours, drawables and
 * dimensions, plus a locale switch. Every read goes through getContext, so all of them use the
 * same Resources that updateLocale changes.
 */
package com.brivanix.kuaiya.ws.base.res;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.util.Locale;

/**
 * Reads the app's resources through the application context, so callers need no Context of their own.
 */
public class ResourcesUtil {

    /**
     * The single source of the context; the other methods call it each time instead of keeping
     * their own copy.
     */
    public static Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getColor(int resId) {
        // ContextCompat picks the theme-aware call where the platform has it and the older one
        // otherwise; an unknown id throws Resources.NotFoundException.
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /** The dimension in whole pixels. */
    public static int getDimensionPixelSize(int resId) {
        // A fractional size is rounded, and a non-zero one never becomes 0, so 0.3 px gives 1.
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /** Switches the app's resources to the locale; strings read afterwards are in that language. */
    public static void updateLocale(Locale locale) {
        Resources resources = getContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Passing the current display metrics keeps screen size and density as they are, so only
        // the locale changes.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
