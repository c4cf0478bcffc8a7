/*
 * Static checks for two user-controlled settings, the system-settings write grant and the GPS
 * provider, plus a shortcut to the screen where GPS is turned on. Nothing is cached; each call
 * asks the platform again.
 */
package com.brivanix.kuaiya.ws.base.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public final class SystemSettingsChecker {

    private SystemSettingsChecker() {
    }

    /**
     * Whether the app may modify system settings; needs a user grant from Marshmallow on.
     */
    public static boolean canWriteSettings(Context context) {
        // Below Marshmallow the check is skipped and true is always returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off; only the GPS provider is checked, so
        // network-only location also gives false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings screen.
     */
    public static void openGpsSettings(Activity activity) {
        // Started from the activity itself, so no new-task flag is needed; nothing is returned,
        // and the new state is known only by calling isGpsEnabled afterwards.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
