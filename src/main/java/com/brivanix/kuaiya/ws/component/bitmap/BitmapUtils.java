/*
 * Decodes a drawable resource into a Bitmap by passing the context's Resources to BitmapFactory.
 * It holds no state, so callers can use it from anywhere a Context is at hand.
 */
package com.brivanix.kuaiya.ws.component.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps from the app's resources.
 */
public class BitmapUtils {

    /**
     * The drawable resource (PNG, JPEG or WebP) as a bitmap at the device density; null when it
     * cannot be decoded.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
