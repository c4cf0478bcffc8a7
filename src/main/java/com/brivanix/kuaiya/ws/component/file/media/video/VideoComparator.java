/*
 * Orders files by lastModified descending by swapping the arguments of Long.compare; equal times
 * compare as 0, so a stable sort keeps their order.
 */
package com.brivanix.kuaiya.ws.component.file.media.video;

import java.io.File;
import java.util.Comparator;

/**
 * The order VideoFinder sorts video files and folders by: newest first, by last modification time.
 */
public class VideoComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(rhs.lastModified(), lhs.lastModified());
    }
}
