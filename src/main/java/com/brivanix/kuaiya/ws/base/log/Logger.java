/*
 * Forwards the tag and message unchanged to Log.d; nothing here filters by build type.
 */
package com.brivanix.kuaiya.ws.base.log;

import android.util.Log;

/**
 * Debug logging to logcat.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
