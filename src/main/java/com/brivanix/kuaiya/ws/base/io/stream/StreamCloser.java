/*
 * Closes any Closeable, ignoring null and turning an IOException into a printed stack trace, so
 * cleanup code needs no try block of its own.
 */
package com.brivanix.kuaiya.ws.base.io.stream;

import java.io.Closeable;
import java.io.IOException;

public class StreamCloser {

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
