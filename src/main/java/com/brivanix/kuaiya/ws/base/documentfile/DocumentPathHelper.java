/*
 * Maps a path to the removable volume it lies on and turns paths on that volume into provider
 * document ids. fromPath is the entry point that DmDocumentFiles and FileUtils use; getDocumentId
 * and contains assume the path already lies under rootPath.
 */
package com.brivanix.kuaiya.ws.base.documentfile;

import android.os.Build;

import com.brivanix.kuaiya.ws.base.storage.StorageInfo;
import com.brivanix.kuaiya.ws.base.storage.StorageUtils;

import java.io.File;

/**
 * The removable volume a path lies on. Apps may not write there with plain file calls, only
 * through the documents provider after the user granted the volume (see SdCardAuth).
 */
public class DocumentPathHelper {
    /** Granting a whole volume (ACTION_OPEN_DOCUMENT_TREE) exists from Android 5.0. */
    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Volume id, the first part of the provider's document ids ("1234-ABCD:Music/a.mp3"). */
    public final String uuid;
    /** Mount folder of the volume. */
    public final String rootPath;

    private DocumentPathHelper(String uuid, String rootPath) {
        this.uuid = uuid;
        this.rootPath = rootPath;
    }

    /**
     * @return the removable volume holding the path, or null for a path elsewhere (e.g. the
     * primary storage) or when volumes cannot be granted
     */
    public static DocumentPathHelper fromPath(String path) {
        if (!supported) {
            return null;
        }
        // A null volume from StorageUtils means the path gets no document handling.
        StorageInfo volume = StorageUtils.getInstance().getRemovableVolume(path);
        return volume == null ? null : new DocumentPathHelper(volume.uuid, volume.path);
    }

    /** @return the mount folder of the removable volume with this id, or null if none is mounted */
    public static String findByUuid(String uuid) {
        for (StorageInfo info : StorageUtils.getInstance().getStorageList()) {
            // Scans every storage entry, not only removable ones, and returns the first whose id
            // matches; entries without an id never match.
            if (uuid.equals(info.uuid)) {
                return info.path;
            }
        }
        return null;
    }

    /** The provider's document id of a path on this volume, e.g. "1234-ABCD:Music/a.mp3". */
    String getDocumentId(String path) {
        // Example: rootPath /storage/1234-ABCD and path /storage/1234-ABCD/Music/a.mp3 give
        // /Music/a.mp3, then Music/a.mp3; the root itself gives 1234-ABCD: with nothing after the
        // colon.
        String relative = path.substring(rootPath.length());
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        return uuid + ":" + relative;
    }

    boolean contains(String path) {
        // The separator keeps /storage/1234-ABCD2 from matching a root of /storage/1234-ABCD.
        return path.equals(rootPath) || path.startsWith(rootPath + File.separator);
    }
}
