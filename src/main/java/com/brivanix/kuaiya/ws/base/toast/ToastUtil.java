/*
 * Toast helpers that resolve text from resources or format strings and post every toast to one
 * main-looper Handler.
 */
package com.brivanix.kuaiya.ws.base.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

/**
 * Short toasts from any thread: each one is shown on the main thread.
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        // The string is read on the calling thread; only the toast itself is deferred.
        show(ResourcesUtil.getString(resId));
    }

    public static void show(final String text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so no activity is needed or held by the toast.
                Toast.makeText(ResourcesUtil.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the string resource with the text filled into its format. */
    public static void showToast(String text, int formatResId) {
        // For a format "Saved %s" and text "a.jpg" the toast reads "Saved a.jpg".
        show(String.format(ResourcesUtil.getString(formatResId), text));
    }
}
