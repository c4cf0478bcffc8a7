/*
 * Describes what the QR-share page offers; when both are set, mPath is used and mPathList is
 * ignored, and the flags decide how each path is expanded into files.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the QR-share page serves: one path (a file, an app's APK, or an image / video folder) or
 * a list of paths. Saved with the QR-share screen's instance state.
 */
public class QrShareFile implements Serializable {
    /**
     * Kept fixed so that a form saved with instance state still reads back after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /** The single shared path; null when mPathList is used. */
    public String mPath;
    /** Several shared paths; null when mPath is used. */
    public ArrayList<String> mPathList;
    /** The path(s) are installed apps. */
    public boolean mIsApp;
    /** mPath (or each listed path) is an image folder. */
    public boolean mIsImageFolder;
    /** mPath is a video folder. */
    public boolean mIsVideoFolder;
}
