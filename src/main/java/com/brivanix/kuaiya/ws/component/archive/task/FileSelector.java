/*
 * Predicate on files; addEntry skips any file it accepts.
 */
package com.brivanix.kuaiya.ws.component.archive.task;

import java.io.File;

public interface FileSelector {
    boolean accept(File file);
}
