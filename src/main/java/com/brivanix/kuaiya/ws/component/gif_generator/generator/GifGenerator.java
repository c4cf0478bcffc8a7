/*
 * Turns a list of image files into a GIF file without blocking the caller. generate copies the
 * list, shows a progress dialog and hands encode to the TaskExecutor pool. encode sizes the GIF
 * with frameSize, then draws each image with drawFrame onto one reused canvas and passes its
 * pixels to GifEncoder. The AtomicBoolean cancelled is the only state shared across threads: the
 * dialog's cancel button sets it on the main thread, and the worker checks it before each frame
 * and again before finishing. The worker then scans or deletes the file and posts the result back
 * to the main thread, which closes the dialog before calling the listener.
 */
package com.brivanix.kuaiya.ws.component.gif_generator.generator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;

import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.thread.UiHandler;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.progress.DmProgressDialog;
import com.brivanix.kuaiya.ws.component.gif_generator.event.GifEventSource;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns a list of images into an animated GIF, one frame per image in list order.
 */
public class GifGenerator {

    /** The longer side of the GIF, in pixels, when the first image is at least that big. */
    private static final int MAX_SIDE = 480;

    /**
     * Encodes the images into a looping GIF at outPath, each frame shown for the time the speed
     * level gives (GifSpeedHelper.getFrameDelay). The GIF takes the first image's proportions;
     * every image is scaled to fit it, centred on black, and turned upright by its EXIF
     * orientation. Images that cannot be read are left out.
     * <p>
     * Work runs on the TaskExecutor pool behind a progress dialog whose cancel button stops it.
     * The listener is called on the main thread: onSuccess once the file is
     * written (the media scanner and GifEventSource are told too), or onFailure after a cancel or
     * when nothing could be written; a partly written file is deleted.
     */
    public static void generate(Activity activity, ArrayList<File> images, int speed, final String outPath,
                                final GifGenerateListener listener) {
        // Copied so later changes to the caller's selection do not reach the running task.
        final ArrayList<File> frames = new ArrayList<>(images);
        // Computed once, so every frame gets the same delay; getFrameDelay clamps the level, so
        // any int is accepted.
        final int delayMs = GifSpeedHelper.getFrameDelay(speed);
        // Atomic because the cancel button writes it on the main thread while encode reads it on a
        // pool thread.
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        DmProgressDialog dialog = null;
        // With a finishing activity no dialog is shown and progress stays null, so the work still
        // runs but cannot be cancelled; the null check in the posted callback depends on this.
        if (!ActivityUtils.isFinished(activity)) {
            DmProgressDialog.Builder builder = new DmProgressDialog.Builder(activity);
            builder.setMessage(R.string.gifgenerator_generating);
            builder.setNegativeButton(R.string.comm_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled.set(true);
                }
            });
            builder.setCancelable(false);
            dialog = builder.show();
        }
        // A final copy is needed because dialog is reassigned above and the anonymous Runnable can
        // only capture final locals.
        final DmProgressDialog progress = dialog;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = encode(frames, delayMs, outPath, cancelled);
                if (success) {
                    FileNotifier.scanFile(outPath);
                } else {
                    // Runs on every failure, including a cancel, so no half-written GIF stays at
                    // outPath.
                    new File(outPath).delete();
                }
                // The listener contract is main-thread delivery, so the result is posted rather
                // than reported from the pool thread.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            // Any throw from dismiss is logged and dropped so the event and the
                            // listener below are still reached.
                            try {
                                progress.dismiss();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                        if (success) {
                            // The event fires before the listener, so observers already know about
                            // the new GIF when onSuccess runs.
                            GifEventSource.getInstance().notifyGifCreated();
                        }
                        if (listener != null) {
                            if (success) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    /** True when the complete GIF was written; false on a cancel, an error or no readable image. */
    private static boolean encode(ArrayList<File> images, int delayMs, String outPath, AtomicBoolean cancelled) {
        // The first image whose bounds can be read fixes the size of every frame; unreadable
        // images before it are skipped here and skipped again in the frame loop.
        int[] size = null;
        for (File image : images) {
            size = frameSize(image);
            if (size != null) {
                break;
            }
        }
        if (size == null) {
            // Returns before any stream is opened, so with no readable image nothing is created at
            // outPath.
            return false;
        }
        int width = size[0];
        int height = size[1];

        File outFile = new File(outPath);
        File parent = outFile.getParentFile();
        if (parent != null) {
            // The result is not checked; if the folder cannot be made, FileOutputStream throws and
            // the catch returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        // Counts only frames actually handed to the encoder, not images tried.
        int written = 0;
        try {
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            GifEncoder encoder = new GifEncoder(out, width, height);
            // start must come before any addFrame, and finish is called only on full success
            // further down.
            encoder.start();
            // One bitmap is reused for all frames; drawFrame paints it black first, so no earlier
            // frame shows through.
            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Reused pixel buffer of width x height ints, e.g. 172,800 for a 480 x 360 GIF.
            int[] pixels = new int[width * height];
            for (File image : images) {
                // Checked before each image, so a cancel takes effect once the frame in progress
                // is done; the finally block still closes the stream.
                if (cancelled.get()) {
                    return false;
                }
                if (!drawFrame(image, canvas, paint, width, height)) {
                    continue;
                }
                canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addFrame(pixels, delayMs);
                written++;
            }
            canvasBitmap.recycle();
            // written can still be 0 when every full decode fails although bounds were read; the
            // second cancel check catches a cancel during the last frame.
            if (written == 0 || cancelled.get()) {
                return false;
            }
            encoder.finish();
            return true;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream on every path, including the early returns inside the try.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The GIF size for this first image: its upright proportions, longer side at most MAX_SIDE. */
    private static int[] frameSize(File image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode allocates no pixels; outWidth and outHeight stay at 0 or below when
        // the file cannot be decoded.
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int w = bounds.outWidth;
        int h = bounds.outHeight;
        int rotation = rotationDegrees(image);
        // For a 90 or 270 degree orientation the stored width and height trade places, so a
        // portrait photo stored on its side gives a portrait GIF.
        if (rotation == 90 || rotation == 270) {
            int t = w;
            w = h;
            h = t;
        }
        // Only shrinks, never enlarges: 4000 x 3000 gives scale 480 / 4000 = 0.12 and a size of
        // 480 x 360, while 300 x 200 stays 300 x 200.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        // The minimum of 1 keeps extreme proportions usable: 4000 x 2 scales to 480 x 0.24, which
        // rounds to 0 and becomes 1.
        return new int[]{Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale))};
    }

    /** Draws the image upright, scaled to fit and centred on black; false if it cannot be read. */
    private static boolean drawFrame(File image, Canvas canvas, Paint paint, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each image gets its own bounds decode and its own EXIF rotation; only the frame size
        // comes from the first image.
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int rotation = rotationDegrees(image);
        boolean swapped = rotation == 90 || rotation == 270;
        int srcW = swapped ? options.outHeight : options.outWidth;
        int srcH = swapped ? options.outWidth : options.outHeight;
        // Decode at the largest power-of-two reduction that still covers the frame.
        int sample = 1;
        // Example: upright 4000 x 3000 into a 480 x 360 frame goes 2, 4, 8 (500 x 375 still covers
        // it), then stops at 16 because 250 < 480.
        while (srcW / (sample * 2) >= width && srcH / (sample * 2) >= height) {
            sample *= 2;
        }
        // The same options object is reused for the full decode, now with the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        // Taken from the decoded bitmap rather than from the bounds, since sampling can round the
        // size.
        int bw = swapped ? bitmap.getHeight() : bitmap.getWidth();
        int bh = swapped ? bitmap.getWidth() : bitmap.getHeight();
        // Fit scale: a 375 x 500 image in a 480 x 360 frame takes min(1.28, 0.72) = 0.72 and draws
        // 270 x 360 with black bars. Unlike frameSize this also enlarges: 100 x 100 in 300 x 200
        // takes 2.
        float scale = Math.min((float) width / bw, (float) height / bh);

        Matrix matrix = new Matrix();
        // Rotate about the bitmap's centre, then scale and move that centre to the frame's centre.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);

        // Clears the shared canvas so the bars of a letterboxed image do not keep pixels from the
        // previous frame.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, matrix, paint);
        // The decoded image is released at once; its drawn pixels remain on the canvas until
        // getPixels reads them.
        bitmap.recycle();
        return true;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag reads as
     * ORIENTATION_NORMAL, and every value other than the three rotations, including the mirrored
     * ones, gives 0, so those images are drawn neither rotated nor mirrored. It runs once in
     * frameSize and again in drawFrame, and the file is read each time.
     */
    private static int rotationDegrees(File image) {
        try {
            int orientation = new ExifInterface(image.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // Not a JPEG with EXIF data (e.g. a PNG): drawn as stored.
            return 0;
        }
    }
}
