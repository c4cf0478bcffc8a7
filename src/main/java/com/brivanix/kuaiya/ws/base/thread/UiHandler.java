/*
 * Wraps one shared Handler on the main looper; post and postDelayed both queue onto it.
 */
package com.brivanix.kuaiya.ws.base.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread.
 */
public class UiHandler {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        // Even from the main thread the task is queued rather than run at once, so it starts after
        // the current work returns.
        MAIN_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }
}
