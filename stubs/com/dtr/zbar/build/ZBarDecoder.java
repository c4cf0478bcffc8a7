// Stand-in for the ZBar Android build (com.dtr.zbar.build.ZBarDecoder, a local jar with a native
// library), written from the app's call (RotatedBarcodeDecoder). It does the real work in pure
// Java with zxing: the luminance (Y) plane of the frame is binarized and searched for a QR code
// or any barcode format zxing reads.
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Decodes a YUV (e.g. NV21) frame whose first width*height bytes are the Y plane. Returns the
     * decoded text, or null when no code is found.
     */
    public String decodeRaw(byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result != null ? result.getText() : null;
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
