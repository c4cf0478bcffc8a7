/*
 * Binds File items of a photo adapter to image views through one shared Glide drawable request
 * sized to the adapter's image size.
 */
package com.brivanix.kuaiya.web.ui.base.photo

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.brivanix.kuaiya.ws.component.fragment.photo.PhotoAdapter
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import java.io.File

abstract class GlidePhotoLoader(context: Context) : PhotoAdapter<File>(context) {

    /**
     * Built once, on first use, and reused for every image, so mImageSize is read only at that
     * moment.
     */
    private val mGlideRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().override(mImageSize)
    }
    /**
     * 绑定数据
     */
    override fun bindImage(data: File, imageView: ImageView) {
        context?.apply {
            mGlideRequest.load(data).into(imageView)
        }
    }
}
