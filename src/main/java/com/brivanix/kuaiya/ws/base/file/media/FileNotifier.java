/*
 * Hands one path to MediaScannerConnection through the application context from AppContext, with
 * no MIME type and no completion callback.
 */
package com.brivanix.kuaiya.ws.base.file.media;

import android.media.MediaScannerConnection;

import com.brivanix.kuaiya.ws.base.AppContext;

/**
 * Tells the media scanner that a file was added, changed or removed, so galleries and players
 * see the change.
 */
public class FileNotifier {

    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(AppContext.getInstance().getContext(), new String[]{path}, null, null);
    }
}
