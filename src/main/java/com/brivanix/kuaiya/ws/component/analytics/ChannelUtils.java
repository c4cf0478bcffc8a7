/*
 * Every query does a fresh lookup through the application context, and nothing is cached.
 * getChannel prefers the analytics channel and falls back to the installer package name. The three
 * channel checks look only at the installer.
 */
package com.brivanix.kuaiya.ws.component.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.umeng.analytics.AnalyticsConfig;

/**
 * Where this copy of the app came from. The channel is the one the analytics library reports
 * (the UMENG_CHANNEL meta-data of the manifest); without it, the package of the app that
 * installed this one. The channel checks go by the installer: the primary channel is Google Play,
 * the secondary channel any other installer app, and the alt channel an install with no known
 * installer (e.g. over adb).
 */
public class ChannelUtils {

    private static final String GOOGLE_PLAY = "com.android.vending";

    /** The channel name, or "" when neither the manifest nor the installer names one. */
    public static String getChannel() {
        String channel = AnalyticsConfig.getChannel(getContext());
        if (TextUtils.isEmpty(channel)) {
            channel = getInstaller();
        }
        // The installer lookup can return null, so callers get the empty string instead of null.
        return channel == null ? "" : channel;
    }

    /** Installed by Google Play. */
    public static boolean isPrimaryChannel() {
        return GOOGLE_PLAY.equals(getInstaller());
    }

    /** Installed by another store or installer app. */
    public static boolean isSecondaryChannel() {
        String installer = getInstaller();
        // For any installer value, exactly one of the three checks is true: Google Play, some
        // other non-empty name, or null or empty.
        return !TextUtils.isEmpty(installer) && !GOOGLE_PLAY.equals(installer);
    }

    /** Installed without a known installer app. */
    public static boolean isAltChannel() {
        return TextUtils.isEmpty(getInstaller());
    }

    private static String getInstaller() {
        Context context = getContext();
        // PackageManager returns null here when no installer is recorded for the package;
        // isAltChannel treats that as empty.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    private static Context getContext() {
        return AppContext.getInstance().getContext();
    }
}
