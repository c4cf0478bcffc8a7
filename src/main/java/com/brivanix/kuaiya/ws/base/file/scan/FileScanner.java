/*
 * Watches folders with FileObserver and turns each file event into a FileScanListener call with an
 * added flag and the full path. Each startWatching call creates and starts one FolderObserver and
 * keeps it in observers; calling it twice for one path adds a second observer. stopWatching stops
 * them all and empties the list, so a later startWatching begins a fresh set. The methods share
 * the scanner's lock, while events arrive on the observer thread outside that lock.
 */
package com.brivanix.kuaiya.ws.base.file.scan;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;

/**
 * Watches folders (their direct children) and reports files that appear or disappear.
 */
public class FileScanner {
    /**
     * An event carrying a delete or moved-from bit counts as a removal; every other event in
     * EVENTS counts as an addition, so one new file can be reported as added twice, once on CREATE
     * and again on CLOSE_WRITE.
     */
    private static final int REMOVED = FileObserver.DELETE | FileObserver.MOVED_FROM;
    private static final int EVENTS = FileObserver.CREATE | FileObserver.CLOSE_WRITE
            | FileObserver.MOVED_TO | REMOVED;

    private final FileScanListener listener;
    /** Held here because a FileObserver stops once it is garbage collected. */
    private final ArrayList<FileObserver> observers = new ArrayList<>();

    public FileScanner(FileScanListener listener) {
        this.listener = listener;
    }

    public synchronized void startWatching(String path) {
        FileObserver observer = new FolderObserver(path);
        observer.startWatching();
        observers.add(observer);
    }

    public synchronized void startWatching(ArrayList<String> paths) {
        for (String path : paths) {
            startWatching(path);
        }
    }

    public synchronized void stopWatching() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private class FolderObserver extends FileObserver {
        private final String folder;

        FolderObserver(String folder) {
            super(folder, EVENTS);
            this.folder = folder;
        }

        @Override
        public void onEvent(int event, String name) {
            // A null name comes with events about the folder itself, such as the watch ending.
            if (name == null) {
                return;
            }
            // For example, DELETE for "a.jpg" in "/sdcard/DCIM" gives onChanged(false,
            // "/sdcard/DCIM/a.jpg"), and CLOSE_WRITE for it gives true.
            listener.onChanged((event & REMOVED) == 0, folder + File.separator + name);
        }
    }
}
