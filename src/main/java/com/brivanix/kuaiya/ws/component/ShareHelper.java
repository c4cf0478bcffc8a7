/*
 * Builds a plain-text ACTION_SEND intent, shows it through the system chooser and logs the share
 * only when the chooser actually started.
 */
package com.brivanix.kuaiya.ws.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brivanix.kuaiya.ws.component.analytics.EventLogger;

/**
 * Hands text to other apps through the system share sheet.
 */
public class ShareHelper {

    /**
     * Shows the share sheet for the text on top of the activity and logs the share with the
     * install channel. Returns false when no app can receive text.
     */
    public static boolean shareText(Activity activity, String text, String channel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser is shown every time, even when the user has a default app for text; a
            // null title lets the system use its own.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        EventLogger.logEvent("share_text", channel);
        return true;
    }
}
