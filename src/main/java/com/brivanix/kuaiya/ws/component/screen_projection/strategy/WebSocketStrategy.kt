/*
 * Streams screen frames over a remote-control WebSocket client. Each frame from
 * ImageReaderStrategy is copied into a bitmap, cropped, compressed to JPEG at quality 30,
 * Base64-encoded and sent. When the client is missing or closed, a frame stops the whole
 * projection instead. Frames arrive on the ImageReaderStrategy background thread.
 */
package com.brivanix.kuaiya.ws.component.screen_projection.strategy

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.media.Image
import android.os.Build
import android.util.Base64
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager
import java.io.ByteArrayOutputStream

@TargetApi(Build.VERSION_CODES.KITKAT)
internal class WebSocketStrategy : ImageReaderStrategy() {

    /**
     * Looked up once on first use and then kept, while onError looks the client up again on each
     * call.
     */
    private val webSocket by lazy {
        RemoteControlManager.getInstance().getClient(5)
    }

    override fun onError() {
        val webSocket = RemoteControlManager.getInstance().getClient(5)
        if (webSocket != null && webSocket.isOpen) {
            webSocket.send("error0")
        }
    }

    override fun processImage(image: Image?) {
        if (webSocket != null && webSocket!!.isOpen) {
            var bitmap: Bitmap

            val planes = image?.planes

            if (image == null || planes == null || planes[0].buffer == null) return

            try {
                val width = image.width
                val height = image.height
                val buffer = planes[0].buffer
                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // Rows can be padded past width times pixelStride. For example, width 1080,
                // pixelStride 4 and rowStride 4352 give rowPadding 32, so the bitmap is 1088
                // pixels wide to match the buffer layout, and it is then cropped back to 1080.
                val rowPadding = rowStride - pixelStride * width
                // create bitmap
                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(buffer)
                //裁剪 不需要大小
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                val out = ByteArrayOutputStream(8 * 1024)
                //压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)
                // Checked again because compression takes time and the socket may close in
                // between.
                if (webSocket != null && webSocket!!.isOpen) {
                    webSocket!!.send(Base64.encode(out.toByteArray(), Base64.DEFAULT))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        } else {
            // Stops the projection when there is no open client to receive the frame.
            ScreenProjectionController.stopProjection()
        }
    }
}
