/*
 * Configures the app's Glide instance. It puts the disk cache in a known folder under the app's
 * cache directory at Glide's default size, and registers a loader that turns WebPModel into
 * Bitmap. getDiskCachePath is public, so other code can find the same folder that applyOptions
 * hands to Glide.
 */
package com.brivanix.kuaiya.ws.component.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivanix.kuaiya.ws.component.glide.webp.WebPModel;
import com.brivanix.kuaiya.ws.component.glide.webp.WebPModelLoaderFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp, GlideRequests and
 * GlideRequest from it (with the options of WsGlideExtension).
 */
@GlideModule
public final class WsAppGlideModule extends AppGlideModule {

    /** The folder of Glide's disk cache: Glide's default cache folder in the app's cache dir. */
    public static String getDiskCachePath(Context context) {
        // Built from the context's cache dir and Glide's default folder name, so the result is the
        // same on every call for the same app.
        return new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).getAbsolutePath();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // DiskLruCacheFactory drops the least recently used entries once the cache grows past the
        // default size.
        builder.setDiskCache(new DiskLruCacheFactory(getDiskCachePath(context),
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places this loader after any loaders already registered for the same model and
        // resource types.
        registry.append(WebPModel.class, Bitmap.class, new WebPModelLoaderFactory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With manifest parsing off, Glide reads no modules from the manifest, so this annotated
        // module alone sets its options.
        return false;
    }
}
