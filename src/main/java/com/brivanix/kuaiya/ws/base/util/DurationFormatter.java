/*
 * Formats a duration in milliseconds as minutes and seconds.
 */
package com.brivanix.kuaiya.ws.base.util;

import java.util.Locale;

public class DurationFormatter {

    /** "mm:ss" for a length in milliseconds; minutes go past 59 instead of adding hours. */
    public static String format(long millis) {
        long seconds = millis / 1000;
        // Example: 3725000 ms is 3725 s, giving "62:05"; leftover milliseconds are dropped, and
        // Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
