/*
 * Keeps decoded bitmaps in one process-wide LruCache whose budget is measured in bytes and is
 * derived from the screen size on first use. getInstance creates the single instance lazily under
 * a class lock. put, get and remove wrap the cache, print and swallow any failure, and treat empty
 * keys, null bitmaps and recycled entries as absent.
 */
package com.brivanix.kuaiya.ws.component.thumb;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;

public class MemoryBitmapCache {
    private static final String tag = "d";
    private LruCache<String, Bitmap> cache;
    private static MemoryBitmapCache instance;

    public static MemoryBitmapCache getInstance() {
        if (instance == null) {
            synchronized (MemoryBitmapCache.class) {
                if (instance == null) {
                    if (AppContext.DEBUG && ActivityManagers.getActivityManager(AppContext.getInstance().getContext()).getMemoryClass() / 16 > 16) {
                    }
                    int maxMemory;
                    // room for two full-screen ARGB_8888 bitmaps, clamped to 1 MB..16 MB
                    int defaultItemCount = (int) ((long) DimensionUtil.getInstance().screenWidth *
                            (long) DimensionUtil.getInstance().screenHeight *
                            4 *
                            2);

                    int maxSize = 16 * 1024; // 16M
                    maxMemory = maxSize * 1024;
                    if (maxMemory < defaultItemCount) {
                        defaultItemCount = maxMemory;
                    }

                    if (defaultItemCount < 1024 * 1024) {
                        defaultItemCount = 1024 * 1024;
                    }
                    maxMemory = defaultItemCount;
                    instance = new MemoryBitmapCache(maxMemory);
                }
            }
        }
        return instance;
    }

    private MemoryBitmapCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    if (LayoutDirectionUtils.isKitKatOrLater()) {
                        return bitmap.getAllocationByteCount();
                    } else {
                        return bitmap.getByteCount();
                    }
                }
                return 0;
            }
        };
    }

    void put(String key, Bitmap bmp) {
        try {
            if (!TextUtils.isEmpty(key) && bmp != null) {
                cache.put(key, bmp);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    Bitmap get(String key) {
        try {
            Bitmap bitmap = cache.get(key);
            // A recycled bitmap stays in the cache and still counts toward the budget, but it is
            // reported as a miss so callers decode again.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    void remove(String key) {
        try {
            cache.remove(key);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    void clear() {
    }
}
