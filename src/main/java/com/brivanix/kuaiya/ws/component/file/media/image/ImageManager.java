/*
 * Reads image paths from the media store through queryImages and keeps only those that are
 * existing regular files. getImageList hands that list to FileUtils to sort, and
 * getImageFolderList collapses it into distinct parent folders, sorting them only for codes 0 to
 * 2. Nothing is cached, so each call sees the media store as it is then.
 */
package com.brivanix.kuaiya.ws.component.file.media.image;

import android.database.Cursor;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The phone's images and image folders, read from the media store. Every call runs a query, so
 * call these off the main thread.
 */
public class ImageManager {

    /**
     * Every image in the media store that still exists as a file, sorted by the FileUtils order
     * code (0 name, 1 newest first, 2 largest first; other codes keep the media store's newest
     * first order).
     */
    public static ArrayList<File> getImageList(int sort) {
        // The query already comes newest first; FileUtils then reorders it by the code.
        return FileUtils.getSortFileList(queryImages(), sort);
    }

    /**
     * The folders holding those images, each once. Codes 0, 1 and 2 sort the folders themselves as
     * in {@link #getImageList(int)}; 3 and any other code orders them by their newest image, the
     * folder with the most recent image first.
     */
    public static ArrayList<File> getImageFolderList(int sort) {
        // queryImages returns the newest image first, so the folders come out in order of their
        // newest image.
        LinkedHashSet<File> folders = new LinkedHashSet<>();
        for (File image : queryImages()) {
            File parent = image.getParentFile();
            if (parent != null) {
                // LinkedHashSet drops repeats but keeps first-insertion order, and File equality
                // is by path. E.g. images a/1 (newest), b/2, a/3 give the folders a, b.
                folders.add(parent);
            }
        }
        ArrayList<File> list = new ArrayList<>(folders);
        switch (sort) {
            case 0:
            case 1:
            case 2:
                return FileUtils.getSortFileList(list, sort);
            default:
                return list;
        }
    }

    /**
     * The media store's images, newest first, without rows whose file is gone or is a folder.
     * Errors are printed and what was read so far is returned.
     */
    static ArrayList<File> queryImages() {
        ArrayList<File> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The order is applied by the media store query (DATE_MODIFIED descending), so no
            // sorting happens in Java here.
            cursor = AppContext.getInstance().getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    // isFile drops rows whose file was deleted after indexing and rows that name a
                    // directory.
                    if (file.isFile()) {
                        images.add(file);
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }
}
