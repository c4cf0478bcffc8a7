/*
 * Builds filename filters that keep only the directory entries of one file category, so a
 * File.list or listFiles call can be narrowed to that category.
 */
package com.brivanix.kuaiya.ws.base.file.filter;

import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilters {

    /**
     * Accepts the entries of one {@link FileUtils#getFileType(File)} category; category 0 accepts
     * every entry.
     */
    public static FilenameFilter forCategory(final int category) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Category 0 short-circuits, so getFileType is never called for it; otherwise each
                // entry is rebuilt as dir/name and classified.
                return category == 0 || FileUtils.getFileType(new File(dir, name)) == category;
            }
        };
    }
}
