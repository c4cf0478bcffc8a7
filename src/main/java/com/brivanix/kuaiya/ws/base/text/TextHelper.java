/*
 * Reads a video file's duration with MediaMetadataRetriever and turns it into display text through
 * DurationFormatter.
 */
package com.brivanix.kuaiya.ws.base.text;

import android.media.MediaMetadataRetriever;

import com.brivanix.kuaiya.ws.base.util.DurationFormatter;

public class TextHelper {

    /**
     * The play length of the video at the path as "mm:ss"; "" when the file gives no length.
     * Reads the file, so it belongs off the main thread.
     */
    public static String toDisplayText(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as milliseconds in text: "125000" is 125 s and gives "02:05"; a
            // non-numeric value throws and ends in the catch as "".
            return duration == null ? "" : DurationFormatter.format(Long.parseLong(duration));
        } catch (Exception e) {
            return "";
        } finally {
            try {
                // Release runs on every path, and its own failure is swallowed so it cannot
                // replace the returned text.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
