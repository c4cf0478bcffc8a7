/*
 * Wraps the package manager's archive parsing, reached through the application context held by
 * AppContext.
 */
package com.brivanix.kuaiya.ws.base.app;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.brivanix.kuaiya.ws.base.AppContext;

/**
 * Reads the package information stored in an apk file.
 */
public class ApkUtil {

    /**
     * The apk's package info, with its application info pointed at the file so that its label and
     * icon can be loaded; null when the file is not a readable apk.
     */
    public static PackageInfo getPackageInfo(String apkPath) {
        PackageInfo info = AppContext.getInstance().getContext().getPackageManager()
                .getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            // getPackageArchiveInfo does not set these paths for a file that is not installed, and
            // loadLabel and loadIcon read the apk's resources through them.
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    /** The version code, read as long where the platform has it. */
    @SuppressWarnings("deprecation")
    static long versionCodeOf(PackageInfo info) {
        // From API 28 the long code also carries the major version in its upper 32 bits; below
        // that the int code is widened to long.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }
}
