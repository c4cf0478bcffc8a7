/*
 * Picks the File subtype for a path by asking DocumentPathHelper whether the path lies on a
 * grantable removable volume.
 */
package com.brivanix.kuaiya.ws.base.documentfile;

import java.io.File;

/**
 * Makes Files that can be written wherever they are: a {@link DmTreeDocumentFile} on a removable
 * volume, a plain File elsewhere.
 */
public class DmDocumentFiles {

    public static File toFile(String path) {
        DocumentPathHelper volume = DocumentPathHelper.fromPath(path);
        // fromPath gives null below Lollipop or off removable volumes, so those paths stay plain
        // Files.
        return volume != null ? new DmTreeDocumentFile(volume, path) : new File(path);
    }

    public static File childFile(String dir, String name) {
        return toFile(dir + File.separator + name);
    }
}
