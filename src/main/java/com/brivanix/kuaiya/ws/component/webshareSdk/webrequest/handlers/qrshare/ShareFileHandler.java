/*
 * Turns the held QrShareFile into a flat, ordered list of downloadable files, and tracks each
 * download's stream in a shared set guarded by its own lock. listFiles is recomputed on every
 * call, so counts, sizes and index lookups all follow the holder's current value and the files on
 * disk. newFileResponse adds a stream to the set and the stream removes itself when closed, and
 * isSharing reads that set. stopSharing clears the holder first so new lookups find nothing, then
 * closes whatever is still open.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * The files of the QR-share page (what QrShareFileHolder holds, folders expanded) and the
 * transfers of them in progress. While a phone is still receiving one, the share counts as going
 * on ({@link #isSharing()}); {@link #stopSharing()} ends it.
 */
public final class ShareFileHandler {

    /** Streams of QR-share files being sent right now. */
    private static final Set<InputStream> transfers = new HashSet<>();

    private ShareFileHandler() {
    }

    /** One file offered on the page, with the name it is downloaded under. */
    public static final class SharedFile {
        public final File file;
        public final String name;

        SharedFile(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    /** A phone is receiving a shared file at this moment. */
    public static boolean isSharing() {
        synchronized (transfers) {
            return !transfers.isEmpty();
        }
    }

    /** Withdraws the shared file(s) and breaks off the transfers in progress. */
    public static void stopSharing() {
        QrShareFileHolder.setQrShareFile(null);
        List<InputStream> open;
        synchronized (transfers) {
            // The set is copied and cleared under the lock, then closed outside it, so the lock is
            // not held during close and each stream's own removal in onClosed finds it already
            // gone.
            open = new ArrayList<>(transfers);
            transfers.clear();
        }
        for (InputStream stream : open) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getFileCount() {
        // Walks the folders again on every call; the count equals the number of indexes the
        // download handler accepts.
        return listFiles().size();
    }

    /** Total size in bytes of the shared files. */
    public static long getFileSize() {
        long size = 0;
        for (SharedFile sharedFile : listFiles()) {
            // Sizes are read from disk at call time, and a file that has vanished counts as 0,
            // since File.length returns 0 for it.
            size += sharedFile.file.length();
        }
        return size;
    }

    /**
     * The shared files in page order (the order stays the same while the share does): each path
     * of the QrShareFile in turn; an app is its apk, an image / video folder its images / videos,
     * any other folder the files below it, by name. Empty when nothing is shared.
     */
    public static List<SharedFile> listFiles() {
        List<SharedFile> result = new ArrayList<>();
        QrShareFile shareFile = QrShareFileHolder.getQrShareFile();
        if (shareFile == null) {
            return result;
        }
        List<String> paths = new ArrayList<>();
        if (shareFile.mPath != null) {
            paths.add(shareFile.mPath);
        } else if (shareFile.mPathList != null) {
            paths.addAll(shareFile.mPathList);
        }
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            // With mIsApp every path goes through AppInfo.resolvePath, and only a result that is
            // an existing file is kept; other paths add nothing.
            if (shareFile.mIsApp) {
                File apk = new File(AppInfo.resolvePath(path));
                if (apk.isFile()) {
                    result.add(new SharedFile(apk, AppInfo.getDisplayName(apk.getAbsolutePath()) + ".apk"));
                }
                continue;
            }
            File file = new File(path);
            // A path that is neither a file nor a folder, such as one deleted after it was shared,
            // adds nothing.
            if (file.isFile()) {
                result.add(new SharedFile(file, file.getName()));
            } else if (file.isDirectory()) {
                List<File> children;
                if (shareFile.mIsImageFolder) {
                    children = FileUtils.getFileList(path, 1);
                } else if (shareFile.mIsVideoFolder) {
                    children = FileUtils.getFileList(path, 3);
                } else {
                    children = new ArrayList<>();
                    collectFiles(file, children);
                }
                // Sorting by full path with case-sensitive String.compareTo keeps the order the
                // same between calls: /d/B.txt comes before /d/a.txt, and /d/b/z.txt before
                // /d/c.txt.
                sortByPath(children);
                for (File child : children) {
                    if (child.isFile()) {
                        result.add(new SharedFile(child, child.getName()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds every regular file below dir, depth first, in whatever order each folder's listing
     * gives; sortByPath replaces that order later.
     */
    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // File.listFiles returns null for an unreadable folder or an I/O error, so that folder
        // adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private static void sortByPath(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
    }

    /** A download of the shared file, counted as a transfer in progress until it is closed. */
    public static NanoHTTPD.Response newFileResponse(SharedFile sharedFile) throws IOException {
        // The anonymous stream is itself the set entry, so onClosed removes exactly the object
        // that is added below.
        InputStream data = new HandlerSupport.TrackedFileStream(sharedFile.file) {
            @Override
            protected void onClosed(boolean complete) {
                synchronized (transfers) {
                    transfers.remove(this);
                }
            }
        };
        // Added only after the stream was created; if creating it throws IOException, nothing is
        // tracked and the error goes to the caller.
        synchronized (transfers) {
            transfers.add(data);
        }
        return HandlerSupport.attachment(sharedFile.file, sharedFile.name, data);
    }
}
