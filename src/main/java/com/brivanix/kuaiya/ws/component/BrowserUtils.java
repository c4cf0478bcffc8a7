/*
 * Turns a possibly scheme-less address into an ACTION_VIEW intent and starts it, reporting success
 * as a boolean instead of throwing; the activity overload also logs a successful open.
 */
package com.brivanix.kuaiya.ws.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;

import java.util.regex.Pattern;

/**
 * Opens web addresses in the app that views them (usually the browser).
 */
public class BrowserUtils {

    /** A leading "scheme:" that is not a host followed by a port ("localhost:8080"). */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d+(/|$))");

    /**
     * Opens the url from the application context in a new task. Returns false when the url is
     * empty or no app can open it.
     */
    public static boolean openUrl(String url) {
        return open(AppContext.getInstance().getContext(), url);
    }

    /**
     * Opens the url on top of the activity and logs the opening with the install channel, so the
     * statistics tell which channels' users open scanned pages.
     */
    public static boolean openUrl(Activity activity, String url, String channel) {
        boolean opened = open(activity, url);
        if (opened) {
            EventLogger.logEvent("browser_open_url", channel);
        }
        return opened;
    }

    private static boolean open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String address = url.trim();
        // A scanned address such as "192.168.1.2:8080" or "www.example.com" has no scheme; it is
        // opened as a web page.
        if (!SCHEME.matcher(address).find()) {
            address = "http://" + address;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // Starting an activity from a non-activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise Android throws instead of opening it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
