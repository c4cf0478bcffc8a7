package com.brivanix.kuaiya.ws.component.util;

/**
 * Every call is discarded; callers still evaluate their arguments.
 */
public class Logger {

    // Logging is disabled; calls do nothing.
    @SuppressWarnings("unused")
    public static void log(Object obj) {
    }
}
