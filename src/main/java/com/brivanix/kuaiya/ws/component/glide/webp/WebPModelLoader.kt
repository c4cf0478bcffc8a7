/*
 * Lets Glide load a WebPModel as a Bitmap. buildLoadData pairs the model's name-based key with a
 * fetcher, and the fetcher decodes the resource and then shrinks it to the requested size. Every
 * WebPModel is accepted, and the fetcher reports its data as local. Decoding runs synchronously
 * inside loadData, and any exception is passed to onLoadFailed instead of being thrown.
 */
package com.brivanix.kuaiya.ws.component.glide.webp

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.bitmap.BitmapUtils

class WebPModelLoader(private val mContext: Context) : ModelLoader<WebPModel, Bitmap> {

    override fun buildLoadData(model: WebPModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<Bitmap>? {
        return ModelLoader.LoadData(model.createKey(mContext, model), WebPDataFetcher(model, width, height))
    }

    override fun handles(model: WebPModel): Boolean {
        return true
    }

    private class WebPDataFetcher constructor(private val mWebPModel: WebPModel, private val width: Int, private val height: Int) : DataFetcher<Bitmap> {
        private var bitmap: Bitmap? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            try {
                bitmap = BitmapUtils.decodeResource(ResourcesUtil.getContext(), mWebPModel.mResId)
                // A null decode result makes the !! throw, and the catch then reports it as a load
                // failure.
                bitmap = downscale(bitmap!!)
            } catch (e: Exception) {
                callback.onLoadFailed(e)
                return
            }

            callback.onDataReady(bitmap)
        }

        // Scales the bitmap down to fit within width x height, keeping its aspect ratio.
        private fun downscale(bitmap: Bitmap): Bitmap {
            var target = bitmap
            if (bitmap.width > width || bitmap.height > height) {
                // The source-to-target ratio is taken for each side, and the larger one is used so
                // both sides fit. For example, 400x200 into 100x100 gives ratios 4 and 2, so the
                // scale is 4 and the result is 100x50.
                var max = bitmap.width.toFloat() / width
                val maxOfOther = bitmap.height.toFloat() / height
                if (!(max > maxOfOther)) {
                    max = maxOfOther
                }

                target = Bitmap.createScaledBitmap(bitmap, (bitmap.width / max).toInt(), (bitmap.height / max).toInt(), false)
            }

            return target
        }

        override fun cleanup() {

        }

        override fun cancel() {

        }

        override fun getDataClass(): Class<Bitmap> {
            return Bitmap::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }
}
