/*
 * A ZipOutputStream whose close only finishes the archive: it writes the central directory and
 * leaves the wrapped stream open for its owner.
 */
package com.brivanix.kuaiya.ws.component.zip.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class FinishingZipOutputStream extends ZipOutputStream {
    public FinishingZipOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        finish();
    }

}
