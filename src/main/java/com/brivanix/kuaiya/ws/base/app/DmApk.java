/*
 * A File classified once, when it is built, against the installed apps. The apk is parsed with
 * ApkUtil and its version code compared with the installed one from AppInfo. The result is stored
 * in the public mApkState that ApkComparator sorts on. Nothing is checked again later, so the
 * state no longer matches if the app is installed or updated afterwards.
 */
package com.brivanix.kuaiya.ws.base.app;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * An apk file with its version name and its install state against the installed apps.
 * States: 0 the same version is installed, 1 an older version is installed, 2 a newer version is
 * installed, 3 the file is not a readable apk, 4 the app is not installed.
 */
public class DmApk extends File {

    private static final int STATE_SAME_VERSION = 0;
    private static final int STATE_OLDER_INSTALLED = 1;
    private static final int STATE_NEWER_INSTALLED = 2;
    private static final int STATE_INVALID = 3;
    private static final int STATE_NOT_INSTALLED = 4;

    public int mApkState;
    public String mVersionName;

    private DmApk(String path) {
        super(path);
        PackageInfo apkInfo = ApkUtil.getPackageInfo(path);
        if (apkInfo == null) {
            // An unreadable file keeps mVersionName null.
            mApkState = STATE_INVALID;
            return;
        }
        mVersionName = apkInfo.versionName;
        long installedCode = AppInfo.getInstalledVersionCode(apkInfo.packageName);
        long apkCode = ApkUtil.versionCodeOf(apkInfo);
        // Installed code 5 with apk code 7 gives state 1, an older version is installed; installed
        // 9 gives state 2; no install (-1) gives state 4.
        if (installedCode < 0) {
            mApkState = STATE_NOT_INSTALLED;
        } else if (installedCode == apkCode) {
            mApkState = STATE_SAME_VERSION;
        } else if (installedCode < apkCode) {
            mApkState = STATE_OLDER_INSTALLED;
        } else {
            mApkState = STATE_NEWER_INSTALLED;
        }
    }

    /** Reads the apk at the path; the result always exists, a broken file gets state 3. */
    public static DmApk fromPath(String path) {
        return new DmApk(path);
    }

    /** Same as {@link #fromPath(String)}; null for a null file. */
    public static DmApk fromFile(File file) {
        return file == null ? null : new DmApk(file.getAbsolutePath());
    }
}
