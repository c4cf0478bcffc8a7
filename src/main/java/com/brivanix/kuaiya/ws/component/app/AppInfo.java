/*
 * Plain record of one apk's label, path, package, version and file size, built by create from a
 * PackageInfo. equals and hashCode both use only the path. Sets and list lookups therefore treat
 * two records of the same apk as one, even when their other fields differ.
 */
package com.brivanix.kuaiya.ws.component.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;

/**
 * One app of the send list: an installed app or an apk file, described by its apk.
 * Two items are equal when they stand for the same apk file.
 */
public class AppInfo {
    /** The label shown for the app. */
    public String name;
    /** The apk file. */
    public String path;
    public String packageName;
    public String versionName;
    /** Size of the apk file in bytes. */
    public long size;

    /**
     * Describes the package (from PackageManager or read from an apk file; see ApkUtil); null
     * when there is no package info, e.g. for an apk that could not be read.
     */
    public static AppInfo create(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        AppInfo info = new AppInfo();
        info.path = applicationInfo.sourceDir;
        info.packageName = packageInfo.packageName;
        // A missing versionName becomes "", so callers can show it without checking for null.
        info.versionName = packageInfo.versionName != null ? packageInfo.versionName : "";
        // Loading the label reads the app's resources; this is the slow step that makes listing
        // belong off the main thread.
        info.name = applicationInfo.loadLabel(pm).toString();
        // File.length() gives 0 for a file that does not exist, the same value a null path gets.
        info.size = info.path != null ? new File(info.path).length() : 0;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        // Two records that both have a null path are equal, which matches hashCode giving 0 for
        // null.
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
