package com.brivanix.kuaiya.ws.component.glide.webp

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.b.n
import com.bumptech.glide.load.b.o
import com.bumptech.glide.load.b.r

class WebPModelLoaderFactory(context: Context) : o<WebPModel, Bitmap> {

    private val mContext: Context

    init {
        // Keeps the application context so a loader never holds on to an Activity passed in.
        this.mContext = context.applicationContext
    }

    override fun a(multiFactory: r): n<WebPModel, Bitmap> {
        return WebPModelLoader(mContext)
    }
}
