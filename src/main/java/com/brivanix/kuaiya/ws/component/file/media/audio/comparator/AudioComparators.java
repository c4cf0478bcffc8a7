/*
 * Hands out a new Comparator for each call, chosen by sort code. The time and size orders compare
 * the File values lastModified and length in reverse, newest or largest first. The title order
 * compares mTitle with a Collator for the Chinese locale, so Chinese titles follow that locale's
 * collation rules instead of plain UTF-16 code unit order.
 */
package com.brivanix.kuaiya.ws.component.file.media.audio.comparator;

import com.brivanix.kuaiya.ws.component.file.media.audio.DmAudio;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders for track lists, by the FileUtils sort codes.
 */
public class AudioComparators {

    /**
     * 1: newest file first; 2: largest file first; 0 and any other code: by title, with the same
     * Chinese-locale collator MediaAudioLoader uses for artist and album names.
     */
    public static Comparator<DmAudio> getComparator(int sortType) {
        switch (sortType) {
            case 1:
                return new Comparator<DmAudio>() {
                    @Override
                    public int compare(DmAudio lhs, DmAudio rhs) {
                        // Arguments swapped for a descending order: lhs at 1000 and rhs at 2000
                        // returns positive, so rhs, the newer file, sorts first.
                        return Long.compare(rhs.lastModified(), lhs.lastModified());
                    }
                };
            case 2:
                return new Comparator<DmAudio>() {
                    @Override
                    public int compare(DmAudio lhs, DmAudio rhs) {
                        return Long.compare(rhs.length(), lhs.length());
                    }
                };
            default:
                // One collator per returned comparator, not per comparison; Collator.compare
                // rejects null, so this relies on mTitle being non-null.
                final Collator collator = Collator.getInstance(Locale.CHINA);
                return new Comparator<DmAudio>() {
                    @Override
                    public int compare(DmAudio lhs, DmAudio rhs) {
                        return collator.compare(lhs.mTitle, rhs.mTitle);
                    }
                };
        }
    }
}
