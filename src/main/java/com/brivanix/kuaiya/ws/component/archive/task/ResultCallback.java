/*
 * Receives an archive result code, 0 or 1 in ZipUtils, with its path.
 */
package com.brivanix.kuaiya.ws.component.archive.task;

public interface ResultCallback {
    void onResult(int result, String fileName);
}
