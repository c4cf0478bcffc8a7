/*
 * Collects the GIF files of the web-camera GIF folder that StoragePaths names, using FileUtils
 * both to list the folder and to tell GIFs from other images. Nothing is cached, so each call
 * lists the folder again.
 */
package com.brivanix.kuaiya.ws.component.file.media;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists of media files the app keeps in its own folders.
 */
public class MediaFileTypes {

    /**
     * The GIF files in the web-camera GIF folder, where every generated GIF is written
     * (StoragePaths.nextGifPath), in listing order. Empty when the folder holds none.
     */
    public static ArrayList<File> getGifList() {
        ArrayList<File> gifs = new ArrayList<>();
        // Type 1 lists the folder's images; only the GIFs among them are kept.
        for (File file : FileUtils.getFileList(StoragePaths.getInstance().getWebCameraGifDir(), 1)) {
            // isFile drops any sub-folder the listing might return before the GIF check.
            if (file.isFile() && FileUtils.isGifFile(file)) {
                gifs.add(file);
            }
        }
        return gifs;
    }
}
