/*
 * Wraps a single FileObserver behind a lock, so start and stop calls from different threads never
 * leave two observers running. The listener gets each regular file that finished writing or
 * arrived by a move.
 */
package com.brivanix.kuaiya.ws.monitor.file;

import android.os.FileObserver;

import com.brivanix.kuaiya.ws.component.webshareSdk.server.receive.ReceiveFileHandler;

import java.io.File;

/**
 * Watches one folder and reports each file that is written and closed in it, or moved into it.
 */
public class FileWatcher {

    private FileObserver observer;

    /**
     * Replaces any watch already running. The folder is created if missing, since a FileObserver
     * on a missing folder never reports anything.
     */
    public synchronized void startWatching(final String dir, final ReceiveFileHandler.OnFileReceivedListener listener) {
        stopWatching();
        new File(dir).mkdirs();
        observer = new FileObserver(dir, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                // Events without a file name are ignored, and the isFile check below drops folders
                // and names that are already gone; onEvent runs on FileObserver's own thread, not
                // the caller's.
                if (path == null) {
                    return;
                }
                File file = new File(dir, path);
                if (file.isFile()) {
                    listener.onFileReceived(file);
                }
            }
        };
        observer.startWatching();
    }

    public synchronized void stopWatching() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }
}
