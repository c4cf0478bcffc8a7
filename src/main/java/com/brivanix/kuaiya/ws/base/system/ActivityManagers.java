/*
 * Static shortcuts that fetch typed system services from a given Context, plus a few device checks
 * built on them. Only getPackageManager takes no Context and reads AppContext instead.
 */
package com.brivanix.kuaiya.ws.base.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.brivanix.kuaiya.ws.base.AppContext;

/**
 * System service accessors and device capability checks.
 */
public final class ActivityManagers {

    private ActivityManagers() {
    }

    public static ActivityManager getActivityManager(Context context) {
        // getSystemService returns null for a service the device lacks; these casts pass that null
        // on unchanged.
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static MediaProjectionManager getMediaProjectionManager(Context context) {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Taken from the application context, so the service never holds an activity.
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static PackageManager getPackageManager() {
        // Reads AppContext, so it can be called where no Context is at hand.
        return AppContext.getInstance().getContext().getPackageManager();
    }

    /**
     * True when the user has turned animations off (animator duration scale 0).
     */
    public static boolean isAnimDisabled(Context context) {
        // The default of 1 applies when the setting has never been written, so an unset value
        // counts as animations on; only an exact 0 counts as off.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static boolean isLowRamDevice(Context context) {
        // Asks the platform's fixed low-RAM flag, not how much memory is free at this moment.
        return getActivityManager(context).isLowRamDevice();
    }

    public static boolean isWifiDirectSupported(Context context) {
        // Hardware feature check only; it says nothing about whether Wi-Fi is on right now.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    /**
     * Wi-Fi Direct is used when the device has it and Wi-Fi is on, so the link needs no hotspot.
     */
    public static boolean shouldUseWifiDirect(Context context) {
        // Both conditions are needed: a device with Wi-Fi Direct but Wi-Fi off gives false, and so
        // does one with Wi-Fi on but no Wi-Fi Direct.
        return isWifiDirectSupported(context) && getWifiManager(context).isWifiEnabled();
    }
}
