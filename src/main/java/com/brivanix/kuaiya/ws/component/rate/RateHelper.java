/*
 * Opens a rating page for this app in two ways. rateFallback tries an ACTION_VIEW intent on the
 * secondary share link and, if no app can handle it, calls rateWeb, which opens the primary share
 * link through BrowserUtils. Both links are built from this app's package name.
 */
package com.brivanix.kuaiya.ws.component.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.component.BrowserUtils;
import com.brivanix.kuaiya.ws.component.share.ShareLinkUtils;

/**
 * Takes the user to a page where this app can be rated.
 */
public class RateHelper {

    /**
     * Opens this app's page in any installed app store; with no store app it falls back to the web
     * page (see {@link #rateWeb()}).
     */
    public static void rateFallback() {
        Context context = AppContext.getInstance().getContext();
        String link = ShareLinkUtils.getSecondaryShareLink(AppInfo.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Android requires this flag to start an activity from a context that is not an Activity,
        // and this context comes from AppContext rather than from a caller's screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            rateWeb();
        }
    }

    /**
     * Opens this app's Google Play page in the browser.
     */
    public static void rateWeb() {
        BrowserUtils.openUrl(ShareLinkUtils.getPrimaryShareLink(AppInfo.getPackageName()));
    }
}
