/*
 * Supplies Glide with a new WebPModelLoader on each build call. The factory keeps the application
 * context instead of the context it was given, and that context is what every loader receives.
 */
package com.brivanix.kuaiya.ws.component.glide.webp

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class WebPModelLoaderFactory(context: Context) : ModelLoaderFactory<WebPModel, Bitmap> {

    private val mContext: Context

    init {
        this.mContext = context.applicationContext
    }

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<WebPModel, Bitmap> {
        return WebPModelLoader(mContext)
    }

    override fun teardown() {
    }
}
