/*
 * Keeps shared drawables for image loading. Each is built on first read by a lazy delegate, which
 * by default synchronizes so the builder runs only once even across threads. Later reads return
 * that same instance, so any state change a caller makes on a returned drawable is seen by every
 * other user.
 */
package com.brivanix.kuaiya.ws.component.glide.extension

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.R
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.thumb.FileIcons

/**
 * Drawable instances cached via lazy delegates.
 */
object ResourceDrawables {

    /**
     * Flat color fill, resolved from the black_200 color resource once, on first read.
     */
    val mGridPhotoDrawable: ColorDrawable by lazy {
        ColorDrawable(ResourcesUtil.getColor(R.color.black_200))
    }

    val mListPhotoDrawable: Drawable by lazy {
        FileIcons.getIconForType(1)
    }

    val mListAudioDrawable: Drawable by lazy {
        FileIcons.getIconForType(2)
    }

    val mListAlbumDrawable: Drawable by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_file_album)
    }

    val mListVideoDrawable: Drawable by lazy {
        FileIcons.getIconForType(3)
    }

    val mListApkDrawable: Drawable by lazy {
        FileIcons.getIconForType(4)
    }

    val mListAppDrawable: Drawable by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_file_app)
    }

    /**
     * Vector drawable loaded together with the indigo_500 color resource.
     */
    private val mScreenRecordDrawable: Drawable by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_comm_record, R.color.indigo_500)
    }


}
