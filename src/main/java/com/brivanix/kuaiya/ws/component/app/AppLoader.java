/*
 * Eagerly created singleton with no state. loadApps turns PackageManager's installed packages into
 * AppInfo records, optionally filtered to user apps and sorted by label. getPackages is
 * package-private, so AppCounter can count the same filtered set without building any AppInfo.
 */
package com.brivanix.kuaiya.ws.component.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the apps installed on the device. Reading every label takes a while: call it off the
 * main thread.
 */
public class AppLoader {
    private static final AppLoader instance = new AppLoader();

    private AppLoader() {
    }

    public static AppLoader getInstance() {
        return instance;
    }

    /**
     * The installed apps. userOnly leaves out the system's own apps (updated system apps stay, as
     * the user installed their current version); sortByName orders them by label in the current
     * language, otherwise they come in PackageManager order.
     */
    public ArrayList<AppInfo> loadApps(boolean userOnly, boolean sortByName) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : getPackages(userOnly)) {
            // create returns null for a package without application info, so such packages are
            // left out of the list.
            AppInfo info = AppInfo.create(packageInfo);
            if (info != null) {
                apps.add(info);
            }
        }
        if (sortByName) {
            // The Collator follows the default locale, so labels sort by that language's rules
            // rather than by raw character codes. For example, an accented letter sorts next to
            // its base letter.
            final Collator collator = Collator.getInstance();
            Collections.sort(apps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    return collator.compare(a.name, b.name);
                }
            });
        }
        return apps;
    }

    /**
     * The installed packages, only those the user installed when userOnly is set.
     */
    static List<PackageInfo> getPackages(boolean userOnly) {
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        // Flag 0 asks for no extra sections, such as activities or permissions, which keeps the
        // query light.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (!userOnly) {
            // Without the filter, the list is returned exactly as PackageManager gave it.
            return packages;
        }
        List<PackageInfo> userPackages = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            if (isUserApp(packageInfo.applicationInfo)) {
                userPackages.add(packageInfo);
            }
        }
        return userPackages;
    }

    private static boolean isUserApp(ApplicationInfo info) {
        // A package without application info is never counted as a user app.
        if (info == null) {
            return false;
        }
        boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean updatedSystem = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        // Example: a preinstalled app has FLAG_SYSTEM and counts only once it has been updated
        // (FLAG_UPDATED_SYSTEM_APP). A downloaded app has neither flag, so it counts.
        return !system || updatedSystem;
    }
}
