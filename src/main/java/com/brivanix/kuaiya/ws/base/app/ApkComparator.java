/*
 * Sorts ascending by DmApk's state number, so apks whose same version is installed come first and
 * apks of apps not installed come last; equal states fall back to the file name.
 */
package com.brivanix.kuaiya.ws.base.app;

import java.util.Comparator;

/**
 * Orders apks by install state (see {@link DmApk}), then by name, ignoring case.
 */
public class ApkComparator implements Comparator<DmApk> {

    @Override
    public int compare(DmApk a, DmApk b) {
        if (a.mApkState != b.mApkState) {
            return a.mApkState < b.mApkState ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
