/*
 * Gathers video files either from the MediaStore video table or from directory listings, then
 * sorts or counts them. findVideos turns a sort code into a MediaStore ORDER BY clause, and
 * queryVideos runs the query, keeping only paths that still exist on disk. The other listing
 * methods either sort MediaStore results in memory or work from the directories returned by
 * MediaQuery for type code 3, the same code passed to the file filters and listings below.
 */
package com.brivanix.kuaiya.ws.component.file.media.video;

import android.database.Cursor;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.filter.FileFilters;
import com.brivanix.kuaiya.ws.component.file.util.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoFinder {
    private static ArrayList<File> getVideoDirs() {
        return MediaQuery.getFilesOfType(3);
    }

    public static ArrayList<File> findVideos(int sortType) {
        String order = sortOrderFor(sortType);
        return queryVideos(order);
    }

    /**
     * Maps 0 to title ascending, 1 to most recently modified first and 2 to largest first; any
     * other code yields null, which ContentResolver.query treats as the provider's default order.
     */
    private static String sortOrderFor(int sortType) {
        switch (sortType) {
            case 1:
                return "date_modified DESC";
            case 2:
                return "_size DESC";
            case 0:
                return "title ASC";
            default:
                return null;

        }
    }

    /**
     * Any exception or error from the resolver or cursor is printed and swallowed, so callers get
     * whatever was gathered before the failure, possibly an empty list; the cursor is closed in
     * finally either way.
     */
    private static ArrayList<File> queryVideos(String order) {
        ArrayList<File> vfile = new ArrayList<>();
        Cursor mCursor = null;
        try {
            mCursor = AppContext.getInstance().getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, order);
            if (mCursor != null) {
                final int nText = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(nText);
                    File file = new File(path);
                    // A MediaStore row can outlive its file, so only paths still present on disk
                    // are returned.
                    if (file.exists()) {
                        vfile.add(file);
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return vfile;
    }

    public static ArrayList<File> listVideosSorted(int sortType) {
        // Passing -1 skips ordering in the query because sorting happens here: code 1 goes through
        // VideoComparator and every other code through FileUtils.getSortFileList.
        ArrayList<File> videos = findVideos(-1);
        if (sortType == 1) {
            return FileUtils.sortFiles(videos, new VideoComparator());
        }
        return FileUtils.getSortFileList(videos, sortType);
    }

    public static ArrayList<File> listFilesInDir(String path, int sortType) {
        return FileUtils.getFileList(path, 3, sortType);
    }

    public static ArrayList<File> listDirVideosSorted(int sortType) {
        if (sortType == 1) {
            return FileUtils.sortFiles(getVideoDirs(), new VideoComparator());
        }
        return FileUtils.getSortFileList(getVideoDirs(), sortType);
    }

    /**
     * Counts the entries accepted by the category-3 filter across the directories collected from
     * the video entries; a directory that is null, missing or fails to list adds nothing.
     */
    public static int countVideoFiles() {
        int n = 0;
        ArrayList<File> parent = FileUtils.collectDirectories(getVideoDirs());
        for (File p : parent) {
            if (p != null && p.isDirectory()) {
                try {
                    String[] names = p.list(FileFilters.forCategory(3));
                    if (names != null) {
                        n += names.length;
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

        }
        return n;
    }

    /**
     * Flattens the category-3 listing of each collected directory into one list, skipping listings
     * that are null or empty.
     */
    public static ArrayList<File> listVideoDirFiles() {
        ArrayList<File> parent = FileUtils.collectDirectories(getVideoDirs());
        ArrayList<File> dst = new ArrayList<>();
        for (File p : parent) {
            File[] files = FileUtils.listFiles(p, 3);
            if (files != null && files.length > 0) {
                Collections.addAll(dst, files);
            }
        }
        return dst;
    }
}
