/*
 * Static helpers that turn an event id, with or without a label, into a MobclickAgent.onEvent
 * call.
 */
package com.brivanix.kuaiya.ws.component.analytics;

import android.content.Context;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics events, handed to the analytics library (MobclickAgent) with the
 * application context.
 */
public class EventLogger {

    /** Counts one occurrence of the event. */
    public static void logEvent(String eventId) {
        MobclickAgent.onEvent(getContext(), eventId);
    }

    /** Counts one occurrence of the event under the label value, e.g. a file type or a sort key. */
    public static void logEvent(String eventId, String value) {
        MobclickAgent.onEvent(getContext(), eventId, value);
    }

    /** Counts one occurrence of the event with the number as its label, e.g. a file count. */
    public static void logEvent(String eventId, int value) {
        // Example: logEvent(id, 3) records the label "3", exactly as logEvent(id, "3") would.
        logEvent(eventId, String.valueOf(value));
    }

    /**
     * Uses the application context, so no activity is held by the analytics call.
     */
    private static Context getContext() {
        return AppContext.getInstance().getContext();
    }
}
