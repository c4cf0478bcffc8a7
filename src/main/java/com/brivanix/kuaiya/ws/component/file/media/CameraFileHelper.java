/*
 * Locates the camera photo folder in two steps: DCIM/Camera on primary storage, and only when that
 * is missing, a scan of the media store. The scan counts, for every folder named Camera in any
 * letter case, how many image rows point into it, then picks the counted folder that exists and
 * has the highest count.
 */
package com.brivanix.kuaiya.ws.component.file.media;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the folder the phone's camera app saves its photos in.
 */
public class CameraFileHelper {

    private static final String CAMERA_FOLDER_NAME = "Camera";

    /**
     * DCIM/Camera on the primary storage when it exists. Otherwise the folder named "Camera" that
     * holds the most images in the media store (some phones keep it elsewhere, e.g. on an SD
     * card), and when there is none, DCIM/Camera anyway. Never null. Runs a query, so call it off
     * the main thread.
     */
    public static String getCameraPath() {
        // getExternalStoragePublicDirectory gives the primary storage's DCIM folder; the Camera
        // folder below it is returned only if it is a directory right now.
        File dcimCamera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CAMERA_FOLDER_NAME);
        if (dcimCamera.isDirectory()) {
            return dcimCamera.getAbsolutePath();
        }
        String found = findCameraFolderInMediaStore();
        return found != null ? found : dcimCamera.getAbsolutePath();
    }

    private static String findCameraFolderInMediaStore() {
        // Folder path to number of images in it; only folders whose name equals Camera ignoring
        // case get an entry.
        Map<String, Integer> counts = new HashMap<>();
        Cursor cursor = null;
        try {
            // Reads only the DATA column of every image row, with no filter and no order, since
            // the counts do not depend on order.
            cursor = AppContext.getInstance().getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // A row without a path is skipped instead of ending the whole scan.
                    if (path == null) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // The name check ignores case, so an image in a folder named camera counts for
                    // that folder, while one in a folder named CameraRoll counts for nothing.
                    if (parent != null && CAMERA_FOLDER_NAME.equalsIgnoreCase(parent.getName())) {
                        String key = parent.getAbsolutePath();
                        Integer count = counts.get(key);
                        counts.put(key, count == null ? 1 : count + 1);
                    }
                }
            }
        } catch (Exception | Error e) {
            // A failed query or read keeps the counts gathered so far, and the cursor is still
            // closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String best = null;
        int bestCount = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Strictly greater, so on a tie the entry met first in HashMap order wins; folders
            // gone since indexing are skipped. E.g. counts A: 120 and B: 3 give A if A still
            // exists, otherwise B.
            if (entry.getValue() > bestCount && new File(entry.getKey()).isDirectory()) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        // Null when no counted folder exists now; getCameraPath then falls back to DCIM/Camera.
        return best;
    }
}
