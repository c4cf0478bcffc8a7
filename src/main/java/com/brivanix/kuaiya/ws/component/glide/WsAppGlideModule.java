package com.brivanix.kuaiya.ws.component.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivanix.kuaiya.ws.component.glide.webp.WebPModel;
import com.brivanix.kuaiya.ws.component.glide.webp.WebPModelLoaderFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp, GlideRequests and
 * GlideRequest from it (with the options of WsGlideExtension).
 */
@GlideModule
public final class WsAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(WebPModel.class, Bitmap.class, new WebPModelLoaderFactory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
