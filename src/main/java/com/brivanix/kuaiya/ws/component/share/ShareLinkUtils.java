/*
 * Builds install links by appending a package name to a fixed store prefix. No encoding or check
 * is applied, so a null package name yields a link ending in "null".
 */
package com.brivanix.kuaiya.ws.component.share;

/**
 * Links that let a friend install an app by its package name.
 */
public class ShareLinkUtils {

    /**
     * The app's Google Play page, e.g. "https://play.google.com/store/apps/details?id=com.x.y";
     * it opens in a browser as well as in the store app.
     */
    public static String getPrimaryShareLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * A store-neutral "market://details?id=com.x.y" link, which every installed app store can
     * open; for channels whose users do not use Google Play.
     */
    public static String getSecondaryShareLink(String packageName) {
        return "market://details?id=" + packageName;
    }
}
