/*
 * Takes the size of ImageManager's full query, so the count always agrees with the image list's
 * filtering.
 */
package com.brivanix.kuaiya.ws.component.file.media.image;

/**
 * Counts for the image entry of the send screen.
 */
public class ImageFinder {

    /**
     * Number of images ImageManager.getImageList lists: the media store's images whose files
     * still exist. Runs a query, so call it off the main thread.
     */
    public static int countImageFiles() {
        return ImageManager.queryImages().size();
    }
}
