/*
 * Maps the FileUtils.getFileType codes 1 to 7 onto fixed label strings; any other code gives
 * "other".
 */
package com.brivanix.kuaiya.ws.component.analytics;

import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;

/**
 * The file category label that analytics events carry: image, audio, video, apk, zip, document,
 * folder or other.
 */
public class FileTypeResolver {

    public static String getType(String path) {
        // The path is only wrapped in a File. A null path throws NullPointerException from the
        // File constructor before any type check is made.
        return getType(new File(path));
    }

    public static String getType(File file) {
        switch (FileUtils.getFileType(file)) {
            case 1:
                return "image";
            case 2:
                return "audio";
            case 3:
                return "video";
            case 4:
                return "apk";
            case 5:
                return "zip";
            case 6:
                return "document";
            case 7:
                return "folder";
            default:
                return "other";
        }
    }
}
