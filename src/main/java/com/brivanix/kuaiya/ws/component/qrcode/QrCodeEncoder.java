/*
 * Turns a string into a Bitmap: zxing's QRCodeWriter returns a BitMatrix at the requested pixel
 * size, and the set modules are painted in the caller's colour with the rest white. Both public
 * encode methods only work out a size in pixels and pass it on to encodePixels. All checks and
 * failures are handled in encodePixels, which returns null instead of throwing.
 */
package com.brivanix.kuaiya.ws.component.qrcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a QR code bitmap (zxing): modules in the given colour on white, with a one-module
 * quiet zone so scanners find the code's edge.
 */
public class QrCodeEncoder {

    /**
     * Opaque white in ARGB.
     */
    private static final int BACKGROUND = 0xFFFFFFFF;

    /**
     * A square code half the screen wide (e.g. 540 px on a 1080 px screen). Null when the text is
     * empty or does not fit in a QR code.
     */
    public static Bitmap encode(String text, int color) {
        // Integer division, so an odd screen width loses half a pixel.
        int size = DimensionUtil.getInstance().screenWidth / 2;
        return encodePixels(text, color, size, size);
    }

    /**
     * A code of widthDp x heightDp (density-independent pixels). Null when the text is empty or
     * does not fit in a QR code.
     */
    public static Bitmap encode(String text, int color, int widthDp, int heightDp) {
        return encodePixels(text, color, DimensionUtil.dpToPx(widthDp), DimensionUtil.dpToPx(heightDp));
    }

    private static Bitmap encodePixels(String text, int color, int width, int height) {
        // Empty text or a size of zero or less returns null before zxing is called.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Text is encoded as UTF-8 bytes, so non-Latin characters are kept.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer scales the modules to fill width x height and centres the code.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The size comes from the matrix, not the request, because zxing returns a larger matrix
        // when the requested size is smaller than the code itself.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                // Row-major layout: the pixel at (x, y) is stored at y * w + x, the order
                // setPixels expects with stride w.
                pixels[row + x] = matrix.get(x, y) ? color : BACKGROUND;
            }
        }
        // ARGB_8888 keeps any alpha that the caller's colour has.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
