/*
 * Converts dp to px with a density read once when the class loads, and reports screen size, dpi
 * and status bar height from the application context's resources. getInstance rewrites the fields
 * of one shared object on every call, so callers should read screenWidth and the rest from the
 * object that call just returned. hideSoftInput needs only the given view.
 */
package com.brivanix.kuaiya.ws.base.compat;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivanix.kuaiya.ws.base.AppContext;

/**
 * dp to px conversion, screen size and status bar height, from the application resources.
 */
public final class DimensionUtil {
    /** Display density (px per dp). */
    public static final float scale = getResources().getDisplayMetrics().density;

    /**
     * The single object getInstance hands out; its fields hold whatever the latest getInstance
     * call wrote.
     */
    private static final DimensionUtil sInstance = new DimensionUtil();

    /** Current screen width in px; refreshed by every getInstance(), so it follows rotation. */
    public int screenWidth;
    /** Current screen height in px (without the navigation bar). */
    public int screenHeight;
    /** Screen density in dots per inch. */
    public int dpi;

    private DimensionUtil() {
    }

    /**
     * The shared screen info, updated from the current display metrics.
     */
    public static DimensionUtil getInstance() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sInstance.screenWidth = metrics.widthPixels;
        sInstance.screenHeight = metrics.heightPixels;
        sInstance.dpi = metrics.densityDpi;
        return sInstance;
    }

    public static int dpToPx(int dp) {
        // Example: at density 1.5, 3 dp gives 4.5, which Math.round makes 5.
        return Math.round(dp * scale);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * scale);
    }

    /**
     * Height of the system status bar in px, 0 when the platform does not declare one.
     */
    public int getStatusBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's own dimen by name; getIdentifier gives 0 for a missing name,
        // which the check below turns into a height of 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Hides the soft keyboard shown for the window of view.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the call is skipped; flag 0 asks for no
        // special hide behavior.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static Resources getResources() {
        // Reads through AppContext on every call, so the application context must be set before
        // first use, including the class load that computes scale.
        return AppContext.getInstance().getContext().getResources();
    }
}
