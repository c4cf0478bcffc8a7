/*
 * Finds mounted storage volumes by asking the platform for the app's external files folder on each
 * one and cutting every folder back to its volume root. getStorageList builds a fresh StorageInfo
 * list; the path and SD card helpers filter it, treating a null uuid as the primary volume and a
 * looked-up id as any other. getVolumeUuid uses the public StorageVolume API on Nougat and later
 * and hidden StorageManager calls before that, falling back to the folder name.
 */
package com.brivanix.kuaiya.ws.base.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage volumes: the primary (built-in) storage first, then removable ones such as
 * SD cards. The list is read again on every call, so inserted or removed cards are seen.
 */
public class StorageUtils {
    /**
     * Created eagerly; the class keeps no state, so the instance only groups the methods.
     */
    private static final StorageUtils instance = new StorageUtils();

    public static StorageUtils getInstance() {
        return instance;
    }

    private StorageUtils() {
    }

    /**
     * @return [0] total bytes, [1] bytes available to the app, of the volume holding the path
     */
    public static long[] getSpaceInfo(String path) {
        // Each call takes a fresh StatFs snapshot, so the numbers reflect the space at that
        // moment.
        StatFs statFs = new StatFs(path);
        return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
    }

    public String getInternalStoragePath() {
        // The primary shared storage root, the same volume getStorageList puts first with a null
        // uuid.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public ArrayList<StorageInfo> getStorageList() {
        Context context = AppContext.getInstance().getContext();
        ArrayList<StorageInfo> list = new ArrayList<>();
        // One app folder per mounted volume, the primary one first; unmounted volumes give null.
        File[] appDirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < appDirs.length; i++) {
            // Skipping a null entry keeps the loop going over the remaining volumes.
            if (appDirs[i] == null) {
                continue;
            }
            String appDir = appDirs[i].getAbsolutePath();
            // Example: /storage/1234-ABCD/Android/data/<package>/files gives end 18, so the root
            // becomes /storage/1234-ABCD.
            int end = appDir.indexOf("/Android/data/");
            // A folder without the marker, or one starting with it, has no root to cut back to and
            // is left out.
            if (end <= 0) {
                continue;
            }
            File root = new File(appDir.substring(0, end));
            // The primary volume is recognised by index, not by path: only the folder at index 0
            // gets a null uuid, every later one a looked-up id.
            list.add(new StorageInfo(root.getAbsolutePath(), i == 0 ? null : getVolumeUuid(context, root)));
        }
        return list;
    }

    public List<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (StorageInfo info : getStorageList()) {
            paths.add(info.path);
        }
        return paths;
    }

    /** The removable volume holding the path, or null for a path elsewhere. */
    public StorageInfo getRemovableVolume(String path) {
        for (StorageInfo info : getStorageList()) {
            // The separator check stops prefix clashes: with a card at /storage/1234-ABCD,
            // /storage/1234-ABCD/DCIM matches but /storage/1234-ABCD2/DCIM does not. The null uuid
            // test skips the primary volume, and a null path argument throws.
            if (info.uuid != null && (path.equals(info.path) || path.startsWith(info.path + File.separator))) {
                return info;
            }
        }
        return null;
    }

    /** Mount folders of the removable volumes. */
    public List<String> getSdCardPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (StorageInfo info : getStorageList()) {
            if (info.uuid != null) {
                paths.add(info.path);
            }
        }
        return paths;
    }

    /**
     * Android 6 and later mount a volume under its id (/storage/1234-ABCD); Android 5 may use
     * another folder name (/storage/sdcard1), so the id is asked from the storage manager.
     */
    private static String getVolumeUuid(Context context, File root) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getStorageVolume(File) is public from Nougat; earlier releases reach the same data
            // only through hidden methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume volume = storageManager.getStorageVolume(root);
                if (volume != null && volume.getUuid() != null) {
                    return volume.getUuid();
                }
            } else {
                // Hidden API reached by name: the volume list, then each volume's getPath and
                // getUuid; any missing method or failed call lands in the catch.
                Object[] volumes = (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(storageManager);
                for (Object volume : volumes) {
                    Method getPath = volume.getClass().getMethod("getPath");
                    // Paths are compared as exact strings, so a volume reported under a
                    // differently written path is not matched and the folder name is used instead.
                    if (root.getAbsolutePath().equals(getPath.invoke(volume))) {
                        Object uuid = volume.getClass().getMethod("getUuid").invoke(volume);
                        if (uuid != null) {
                            return (String) uuid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback for no match, a null id or any exception: the folder's last name, e.g.
        // 1234-ABCD for /storage/1234-ABCD or sdcard1 for /storage/sdcard1.
        return root.getName();
    }
}
