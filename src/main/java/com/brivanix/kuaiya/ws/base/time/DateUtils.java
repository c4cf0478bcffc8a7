/*
 * Formats epoch milliseconds as text with a caller-supplied pattern.
 */
package com.brivanix.kuaiya.ws.base.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The time in milliseconds written with the SimpleDateFormat pattern, in the default time zone. */
    public static String format(long millis, String pattern) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; an invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
