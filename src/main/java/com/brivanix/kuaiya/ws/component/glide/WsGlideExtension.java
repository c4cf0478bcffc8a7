/*
 * Adds the list thumbnail options to the generated GlideRequest. Each option picks one drawable,
 * and listThumbnail applies centre crop and uses that drawable as both the placeholder and the
 * error image. Adding a file type means adding one more @GlideOption method that calls
 * listThumbnail.
 */
package com.brivanix.kuaiya.ws.component.glide;

import android.graphics.drawable.Drawable;

import com.brivanix.kuaiya.ws.component.glide.extension.ResourceDrawables;
import com.brivanix.kuaiya.ws.component.thumb.FileIcons;
import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The list thumbnail options of GlideRequest: each shows its file type's icon while the
 * thumbnail loads and when it cannot be loaded.
 */
@GlideExtension
public final class WsGlideExtension {

    /**
     * No instances are made; only the static option methods are used.
     */
    private WsGlideExtension() {
    }

    @GlideOption
    public static BaseRequestOptions<?> listPhoto(BaseRequestOptions<?> options) {
        // The drawable is fetched from ResourceDrawables each time the option is applied, not when
        // the class loads.
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListPhotoDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listAudio(BaseRequestOptions<?> options) {
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListAudioDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listAlbum(BaseRequestOptions<?> options) {
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListAlbumDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listVideo(BaseRequestOptions<?> options) {
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListVideoDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listBigVideo(BaseRequestOptions<?> options) {
        // Same video drawable as listVideo, so the two options load in exactly the same way.
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListVideoDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listApk(BaseRequestOptions<?> options) {
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListApkDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listApp(BaseRequestOptions<?> options) {
        return listThumbnail(options, ResourceDrawables.INSTANCE.getMListAppDrawable());
    }

    @GlideOption
    public static BaseRequestOptions<?> listFile(BaseRequestOptions<?> options) {
        // This icon comes from FileIcons instead of ResourceDrawables.
        return listThumbnail(options, FileIcons.getIconForType(6));
    }

    private static BaseRequestOptions<?> listThumbnail(BaseRequestOptions<?> options, Drawable icon) {
        // centerCrop fills the view and cuts off the edges that do not fit. Because the
        // placeholder and the error image are the same, a failed load just keeps showing the type
        // icon.
        return options.centerCrop().placeholder(icon).error(icon);
    }
}
