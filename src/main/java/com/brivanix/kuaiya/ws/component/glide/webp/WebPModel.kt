/*
 * Wraps a drawable resource id as a Glide model whose cache key is the resource's full name, read
 * through the application context.
 */
package com.brivanix.kuaiya.ws.component.glide.webp

import android.content.Context
import com.bumptech.glide.load.Key

data class WebPModel(val mResId: Int) {

    fun createKey(context: Context, model: WebPModel): Key {
        val applicationContext = context.applicationContext
        val resourceName = applicationContext.getResources().getResourceName(model.mResId)
        return com.bumptech.glide.signature.ObjectKey(resourceName)
    }
}
