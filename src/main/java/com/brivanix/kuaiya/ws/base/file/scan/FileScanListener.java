/*
 * The callback contract through which FileScanner reports each file that appears in or disappears
 * from a watched folder.
 */
package com.brivanix.kuaiya.ws.base.file.scan;

public interface FileScanListener {

    /**
     * Called on the watcher's own thread for a direct child of a watched folder.
     *
     * @param added true when the file was created, written or moved in; false when it was
     *              deleted or moved out
     */
    void onChanged(boolean added, String path);
}
