/*
 * Checks that closing a FinishingZipOutputStream completes the zip archive without closing the
 * stream it wraps. One entry is written and close() is called. The test then checks that the
 * wrapping ByteArrayOutputStream recorded no close, and reads its bytes back with ZipInputStream
 * to find that single entry and its five bytes.
 */
package com.brivanix.kuaiya.ws.component.zip.stream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FinishingZipOutputStreamTest {

    /** close() writes a complete archive but leaves the wrapped stream open for more writes. */
    @Test
    public void closeFinishesTheArchiveAndLeavesTheStreamOpen() throws IOException {
        // A one-element array lets the anonymous subclass below set the flag, because captured
        // locals must be effectively final.
        final boolean[] closed = {false};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        FinishingZipOutputStream zip = new FinishingZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("a.txt"));
        zip.write("hello".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        assertFalse(closed[0]);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("a.txt", in.getNextEntry().getName());
        byte[] buffer = new byte[5];
        assertEquals(5, in.read(buffer));
        assertArrayEquals("hello".getBytes("UTF-8"), buffer);
        assertNull(in.getNextEntry());
    }
}
