/*
 * Produces a thumbnail Bitmap for a model by trying the shared memory cache, then a file in the
 * disk-cache directory, then decoding the source itself, and fills the caches it missed.
 * resolveSource turns the model into a File or URL, and both caches use one key built by
 * buildCachePath from that source, so a model whose source is neither gets an empty key and is
 * never cached. Bitmaps are decoded by BitmapDecoder or AppInfo according to the file extension
 * and may be centre-cropped to the configured size. Subclasses can override resolveSource,
 * getWidth and getHeight to vary the source and target size per model.
 */
package com.brivanix.kuaiya.ws.component.thumb;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;
import java.net.URL;

public class ThumbnailLoader<T> {
    private final String tag = ThumbnailLoader.class.getSimpleName();

    private MemoryBitmapCache memoryCache;

    private String cacheDir = "";
    private boolean useDiskCache;
    private boolean useMemoryCache;
    private boolean lowQuality;
    private int width;
    private int height;
    private boolean cropToSize;

    /**
     * A non-empty diskCacheDir turns the disk cache on and is created with mkdirs if absent. With
     * an empty one, cacheDir stays empty and keys become a separator followed by the name.
     */
    public ThumbnailLoader(int width, int height, boolean cropToSize, boolean useMemoryCache, String diskCacheDir) {

        this.width = width;
        this.height = height;
        this.cropToSize = cropToSize;

        this.useMemoryCache = useMemoryCache;

        useDiskCache = !TextUtils.isEmpty(diskCacheDir);
        if (useDiskCache) {
            File file = new File(diskCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            this.cacheDir = diskCacheDir;
        }

        if (this.useMemoryCache) {
            memoryCache = MemoryBitmapCache.getInstance();
        }

        if (!this.useMemoryCache && !useDiskCache) {
        }
    }

    public void setLowQuality(boolean lowQuality) {
        this.lowQuality = lowQuality;
    }

    /**
     * The model argument is unused here; both sizes come from the constructor unless a subclass
     * overrides them.
     */
    public int getWidth(T model) {
        return width;
    }

    public int getHeight(T model) {
        return height;
    }

    public String getCachePath(T model) {
        return buildCachePath(model);
    }

    public String buildCachePath(T model) {
        try {
            Object source = resolveSource(model);
            if (source == null) {
                return "";
            }
            // Example: a File whose absolute path hashes to 12345, last modified at 42, in
            // cacheDir /c gives /c/12345_42. Editing the file changes lastModified and so the key,
            // which leaves the old entry unused. A URL gives /c/12345 with no suffix, so a changed
            // remote image keeps its key.
            String defaultPathName = String.valueOf(sourceKey(source).hashCode());
            String pathName = defaultPathName;


            if (source instanceof File) {
                pathName += "_" + String.valueOf(((File) source).lastModified());
                return cacheDir + File.separator + pathName;
            } else if (source instanceof URL) {
                return cacheDir + File.separator + pathName;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return "";
    }

    private String sourceKey(Object source) {
        String key = "";
        if (source == null) {
            return key;
        }
        if (source instanceof File) {
            key = ((File) source).getAbsolutePath();
        } else if (source instanceof URL) {
            key = source.toString();
        }

        return key;
    }

    private Bitmap decodeSource(T model) {
        try {
            Object source = resolveSource(model);
            if (source == null) {
                return null;
            }

            int tWidth = getWidth(model);
            int tHeight = getHeight(model);

            Bitmap bitmap = null;
            if (source instanceof File) {
                File entry = (File) source;
                String path = entry.getAbsolutePath();
                // A missing file, or an extension that none of the checks match, leaves bitmap
                // null.
                if (!entry.exists()) {
                } else if (FileUtils.isImageFile(entry.getName())) {
                    bitmap = BitmapDecoder.decodeImage(path, tWidth, tHeight, false, lowQuality);
                } else if (FileUtils.isAudioFile(entry.getName())) {
                    bitmap = BitmapDecoder.decodeAudioCover(path);
                } else if (FileUtils.isVideoFile(entry.getName())) {
                    bitmap = BitmapDecoder.decodeVideoFrame(path, tWidth, tHeight);
                } else if (FileUtils.isApkFile(entry.getName())) {
                    bitmap = AppInfo.getApkIcon(path);
                }
            } else if (source instanceof URL) {
                bitmap = BitmapDecoder.decodeUrl((URL) source);
            }

            if (bitmap != null && cropToSize) {
                if (!(bitmap.getWidth() == tWidth && bitmap.getHeight() == tHeight)) {
                    // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap once it has been scaled
                    // and cropped, so only the returned thumbnail stays valid.
                    return ThumbnailUtils.extractThumbnail(bitmap, tWidth, tHeight,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }
            return bitmap;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap loadBitmap(T model) {
        if (model == null) {
            return null;
        }

        try {
            Bitmap bitmap = null;
            String objCachePath = getCachePath(model);
            if (useMemoryCache) {
                bitmap = memoryCache.get(objCachePath);
            }
            if (bitmap == null) {
                String diskCachePath = buildCachePath(model);
                if (useDiskCache) {
                    bitmap = BitmapDiskCache.loadBitmap(diskCachePath);
                }

                if (bitmap == null) {
                    if (useDiskCache) {
                        // The disk file at this key is deleted before decoding, so an entry that
                        // exists but fails to decode is rewritten rather than read again.
                        evictDisk(model);
                    }

                    bitmap = decodeSource(model);
                    if (bitmap != null && useDiskCache) {
                        // The save runs later on the executor. needRecycle is false because the
                        // same bitmap is returned and also put in the memory cache.
                        BitmapDiskCache.saveBitmap(diskCachePath, bitmap, false);
                    }
                }
                // A disk hit is also copied into the memory cache, so the next call is served from
                // memory.
                if (bitmap != null && useMemoryCache) {
                    memoryCache.put(objCachePath, bitmap);
                }
            }
            return bitmap;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks only in memory and never decodes. It returns null when the memory cache is disabled or
     * the entry is missing or recycled.
     */
    public Bitmap getCachedBitmap(T model) {
        if (model == null) {
            return null;
        }
        try {
            if (useMemoryCache) {
                String modelPath = getCachePath(model);
                return memoryCache.get(modelPath);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public void evict(T model) {
        if (model == null) {
            return;
        }
        try {
            if (useMemoryCache) {
                evictMemory(model);
            }
            if (useDiskCache) {
                evictDisk(model);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void evictMemory(T model) {
        try {
            if (useMemoryCache) {
                if (model == null) {
                    return;
                }
                String modelPath = getCachePath(model);
                memoryCache.remove(modelPath);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void evictDisk(T model) {
        try {
            if (useDiskCache) {
                if (model == null) {
                    return;
                }
                String diskCachePath = buildCachePath(model);
                BitmapDiskCache.deleteBitmap(diskCachePath);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void clearMemoryCache() {
        try {
            if (useMemoryCache) {
                memoryCache.clear();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * By default the model itself is the source; the rest of the class recognizes only File and
     * URL sources.
     */
    public Object resolveSource(T model) {
        return model;
    }
}
