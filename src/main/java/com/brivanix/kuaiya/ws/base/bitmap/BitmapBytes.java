/*
 * Two conversions: a bitmap to PNG bytes through an in-memory stream, and a laid-out view to a new
 * bitmap.
 */
package com.brivanix.kuaiya.ws.base.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapBytes {

    /** PNG bytes of the bitmap; PNG keeps transparency (app icons) and loses nothing. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Draws the view as it is laid out now; null for a view that has no size yet. */
    public static Bitmap fromView(View view) {
        // createBitmap rejects a zero width or height, so a view before its first layout gets null
        // instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
