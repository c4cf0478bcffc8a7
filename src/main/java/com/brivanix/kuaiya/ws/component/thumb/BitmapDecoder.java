/*
 * Static, package-private helpers that turn a file path or URL into a Bitmap for thumbnails.
 * Images are measured first and then decoded subsampled. Video frames and audio art come from a
 * MediaMetadataRetriever, which is released in a finally block. URL images are streamed with fixed
 * timeouts. Failures are logged and mapped to null rather than thrown, and no state is shared
 * between calls.
 */
package com.brivanix.kuaiya.ws.component.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Decodes the bitmaps ThumbnailLoader caches: images scaled down while decoding, the cover art of
 * audio files, a frame of videos, and images from a URL. Every method returns null when the
 * source cannot be decoded.
 */
class BitmapDecoder {
    private static final int TIMEOUT_MS = 5000;

    /**
     * Decodes the image at the path with the largest power-of-two subsampling that keeps it at
     * least width x height, so a 4000x3000 photo for a 200x200 thumbnail decodes at 500x375.
     * exactSize then scales the result to exactly width x height; lowQuality decodes with 16-bit
     * colour (RGB_565), half the memory.
     */
    static Bitmap decodeImage(String path, int width, int height, boolean exactSize, boolean lowQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels. A missing
        // or non-image file leaves them non-positive, which returns null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        // Must be reset, or the second decodeFile would again return only bounds.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = lowQuality ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A width or height of 0 or less skips the exact rescale, and sampleSize then decodes at
        // full size.
        if (bitmap != null && exactSize && width > 0 && height > 0
                && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may hand back the same object, and recycling it then would free
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The picture embedded in the audio file (album art); null when it has none.
     */
    static Bitmap decodeAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            // decodeByteArray returns null when the embedded bytes are not a supported image.
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Released on every path, including the early null return.
            release(retriever);
        }
    }

    /**
     * A representative frame of the video, scaled down (keeping its aspect ratio) to fit within
     * width x height.
     */
    static Bitmap decodeVideoFrame(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(path);
            // -1 lets the retriever pick a representative frame.
            frame = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
        }
        // Non-positive bounds return the frame at its own size.
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        // Example: a 1920x1080 frame in a 320x320 box gives min(0.167, 0.296) = 0.167, so it
        // becomes 320x180. A scale of 1 or more returns the frame unchanged, so frames are never
        // enlarged.
        float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
        if (scale >= 1f) {
            return frame;
        }
        // Math.max(1, ...) keeps a very thin frame from rounding to a zero dimension, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    /**
     * Downloads and decodes the image at the URL, waiting at most 5 s to connect and 5 s per read.
     */
    static Bitmap decodeUrl(URL url) {
        URLConnection connection = null;
        InputStream in = null;
        try {
            connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            // decodeStream returns null rather than throwing when the body is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only HTTP connections have disconnect(); for other schemes only the stream is
            // closed.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // Doubles while the next halving still meets both targets. For a 4000x3000 source and
        // 200x200 the sample goes 1, 2, 4, 8 and stops, since 3000/16 = 187 is below 200.
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
