/*
 * Gathers files from the media store through MediaQuery and, for APKs, turns them into DmApk
 * objects. Type code 4 selects the .apk pattern and code 5 selects the archive patterns defined in
 * MediaQuery. Document subtypes are passed straight through. Every list therefore covers only
 * files that the media store has indexed and that still exist on disk.
 */
package com.brivanix.kuaiya.ws.component.file;

import com.brivanix.kuaiya.ws.base.app.DmApk;
import com.brivanix.kuaiya.ws.component.file.util.MediaQuery;

import java.io.File;
import java.util.ArrayList;

public class FileCollector {

    public static ArrayList<File> getApkFiles() {
        return MediaQuery.getFilesOfType(4);
    }

    public static int getApkCount() {
        return MediaQuery.countFilesOfType(4);
    }

    public static ArrayList<File> getInstallableApkFiles() {
        ArrayList<File> apkFiles = getApkFiles();
        ArrayList<File> installable = new ArrayList<>();
        for (File apkFile : apkFiles) {
            DmApk apk = DmApk.fromPath(apkFile.getAbsolutePath());
            // Keeps files whose DmApk state is 0, 1 or 4 and drops every other state. One DmApk is
            // built for each APK found.
            if (apk.mApkState == 0
                    || apk.mApkState == 1
                    || apk.mApkState == 4) {
                installable.add(apkFile);
            }
        }
        return installable;
    }

    public static ArrayList<DmApk> toApks(ArrayList<File> apkFiles) {
        // Null or empty input gives a new empty list, not null.
        if (apkFiles == null || apkFiles.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<DmApk> apks = new ArrayList<>(apkFiles.size());
        for (File apkFile : apkFiles) {
            DmApk apk = DmApk.fromFile(apkFile);
            // Files for which DmApk.fromFile returns null are left out, so the result can be
            // shorter than the input.
            if (apk != null) {
                apks.add(apk);
            }
        }
        return apks;
    }

    public static ArrayList<File> getDocumentFiles(int documentType) {
        return MediaQuery.getDocumentFiles(documentType);
    }

    public static int getDocumentCount(int documentType) {
        return MediaQuery.countDocumentFiles(documentType);
    }

    public static ArrayList<File> getArchiveFiles() {
        return MediaQuery.getFilesOfType(5);
    }

    public static int getArchiveCount() {
        return MediaQuery.countFilesOfType(5);
    }

    public static ArrayList<File> getLargeFiles() {
        // 50 * 1024 * 1024 = 52,428,800 bytes. The bound is inclusive, and the list comes back
        // largest first.
        return MediaQuery.getFilesLargerThan(50 * 1024 * 1024);
    }

    public static ArrayList<File> getFilesLargerThan(int minSize) {
        return MediaQuery.getFilesLargerThan(minSize);
    }
}
