/*
 * Turns a list kind code and an item count into a footer line by choosing a count format string
 * resource for the kind and formatting the count into it.
 */
package com.brivanix.kuaiya.ws.component.view.textfooterview;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * The footer text under a list: how many items of which kind it holds, e.g. "12 images".
 */
public class TextFooterUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private TextFooterUtil() {
    }

    /**
     * type: 1 files, 2 images, 3 audio files, 4 videos, 5 APK files, 6 documents, 7 archives,
     * 8 GIFs, 10 big files, 11 video folders, 12 image folders, 13 artists, 14 albums,
     * 16 records; any other type counts files.
     */
    public static String getText(int type, int count) {
        // The chosen string must hold one integer placeholder; getText(2, 12), for example,
        // formats comm_filenum_image with 12.
        return String.format(ResourcesUtil.getString(getFormatRes(type)), count);
    }

    /**
     * Maps a type code to a string resource id; the caller resolves the id to text.
     */
    private static int getFormatRes(int type) {
        switch (type) {
            case 2:
                return R.string.comm_filenum_image;
            case 3:
                return R.string.comm_filenum_audio;
            case 4:
                return R.string.comm_filenum_video;
            case 5:
                return R.string.comm_filenum_apk;
            case 6:
                return R.string.comm_filenum_document;
            case 7:
                return R.string.comm_filenum_zip;
            case 8:
                return R.string.textfooter_num_gif;
            case 10:
                return R.string.comm_filenum_bigfile;
            case 11:
                return R.string.textfooter_num_video_folder;
            case 12:
                return R.string.textfooter_num_image_folder;
            case 13:
                return R.string.textfooter_num_artist;
            case 14:
                return R.string.textfooter_num_album;
            case 16:
                return R.string.textfooter_num_record;
            // Type 1, the unlisted codes 9 and 15, and any unknown type all use the file count
            // string.
            case 1:
            default:
                return R.string.comm_filenum_file;
        }
    }
}
