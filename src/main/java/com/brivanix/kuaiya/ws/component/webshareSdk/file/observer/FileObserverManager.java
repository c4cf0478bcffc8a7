/*
 * Ties listener registration to the lifetime of a FileScanner. The first addListener builds the
 * scanner over the list from watchedFolders and starts it. The scanner's onChanged feeds
 * notifyPathChanged, which runs every listener through the inherited forEachListener. onRelease
 * stops the scanner and clears the field, so the next addListener starts a fresh watch over a
 * freshly built folder list. Both methods are synchronized on the singleton, so starting and
 * stopping cannot interleave.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.file.observer;

import android.os.Environment;

import com.brivanix.kuaiya.ws.base.file.scan.FileScanListener;
import com.brivanix.kuaiya.ws.base.file.scan.FileScanner;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Reports files and folders that appear in or disappear from the folders the send screens list:
 * the app's own folders (where browser uploads, unzip results and camera photos land) and the
 * common public folders of external storage (root, Download, DCIM/Camera, Pictures, Music,
 * Movies). FileObservers watch only direct children, so deeper changes are not seen.
 * Watching runs only while at least one listener is registered. Listeners are called on the
 * observer thread.
 */
public class FileObserverManager extends BaseListenerManager<FileObserverManager.OnPathChangedListener> {
    private static final FileObserverManager INSTANCE = new FileObserverManager();

    /**
     * Non-null exactly while a watch is running. It is guarded by the instance lock through the
     * two synchronized methods.
     */
    private FileScanner scanner;

    private FileObserverManager() {
    }

    public static FileObserverManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first listener starts the folder watch.
     */
    @Override
    public synchronized void addListener(OnPathChangedListener listener) {
        // The listener is registered before the watch starts, so the very first change event
        // already reaches it.
        super.addListener(listener);
        // Later listeners share the running scanner. Its folder list was fixed when it started, so
        // storage paths that become available afterwards are not picked up until the watch
        // restarts.
        if (scanner == null) {
            scanner = new FileScanner(new FileScanListener() {
                @Override
                public void onChanged(boolean added, String path) {
                    // Note the argument order: the scanner reports (added, path), while
                    // notifyPathChanged takes (path, changed).
                    notifyPathChanged(path, added);
                }
            });
            scanner.startWatching(watchedFolders());
        }
    }

    /**
     * The last listener removed stops the folder watch.
     */
    @Override
    protected synchronized void onRelease() {
        if (scanner != null) {
            scanner.stopWatching();
            // Cleared so that a later addListener sees null and starts a new scanner instead of
            // reusing the stopped one.
            scanner = null;
        }
    }

    /**
     * @param path    the file or folder that changed
     * @param changed true when it was created, written or moved in; false when it was deleted or
     *                moved out
     */
    public void notifyPathChanged(final String path, final boolean changed) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((OnPathChangedListener) listener).onPathChanged(path, changed);
            }
        });
    }

    /**
     * Builds the list in a fixed order: the app's own folders first, then the public ones.
     */
    private static ArrayList<String> watchedFolders() {
        ArrayList<String> folders = new ArrayList<>();
        // One guard covers all ten app folders. If a getter throws, the folders added before it
        // stay and the rest are skipped. For example, a failure at getZipDir keeps only the photo,
        // music, video, app and document folders.
        try {
            StoragePaths paths = StoragePaths.getInstance();
            folders.add(paths.getPhotoDir());
            folders.add(paths.getMusicDir());
            folders.add(paths.getVideoDir());
            folders.add(paths.getAppDir());
            folders.add(paths.getDocumentDir());
            folders.add(paths.getZipDir());
            folders.add(paths.getUnzipDir());
            folders.add(paths.getFolderDir());
            folders.add(paths.getWebCameraDir());
            folders.add(paths.getPcCameraDir());
        } catch (Exception | Error e) {
            // storage not available: only the public folders below are watched
            e.printStackTrace();
        }
        File root = Environment.getExternalStorageDirectory();
        // A null root adds no public folders, so the list can end up empty if the app folders
        // failed as well.
        if (root != null) {
            folders.add(root.getAbsolutePath());
            folders.add(new File(root, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            // Watches DCIM/Camera itself, not DCIM, so a photo saved to another DCIM subfolder is
            // not reported.
            folders.add(new File(new File(root, Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath());
            folders.add(new File(root, Environment.DIRECTORY_PICTURES).getAbsolutePath());
            folders.add(new File(root, Environment.DIRECTORY_MUSIC).getAbsolutePath());
            folders.add(new File(root, Environment.DIRECTORY_MOVIES).getAbsolutePath());
        }
        return folders;
    }

    public interface OnPathChangedListener {
        void onPathChanged(String path, boolean changed);
    }
}
