/*
 * Persists thumbnail bitmaps as single files at caller-chosen paths, reads them back with
 * BitmapFactory, and deletes them. Writes are queued on the shared TaskExecutor, so the caller
 * returns at once, while reads and deletes run on the calling thread; every failure is printed and
 * swallowed, so callers see only a missing file or a null bitmap.
 */
package com.brivanix.kuaiya.ws.component.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.bitmap.BitmapBytes;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapDiskCache {

    static void saveBitmap(final String path, final Bitmap bitmap, final boolean needRecycle) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        // The bitmap is converted and written later on the executor thread, so it must not be
        // recycled until that task runs; with needRecycle set, the task recycles it in the finally
        // block, even when the write failed.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                FileOutputStream out = null;
                try {
                    // FileOutputStream truncates any existing file at the path, so a repeated save
                    // replaces the old bytes.
                    out = new FileOutputStream(file);
                    byte[] bytes = BitmapBytes.toBytes(bitmap);
                    out.write(bytes);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                    if (needRecycle) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * A null path makes the File constructor throw NullPointerException, which is caught, so null,
     * absent and undecodable files all yield null.
     */
    static Bitmap loadBitmap(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(path))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    static void deleteBitmap(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    // The result of delete is ignored; a file that cannot be removed simply stays.
                    file.delete();
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
