/*
 * Captures screen frames through an ImageReader whose surface backs a virtual display, and hands
 * the latest frame to the subclass's processImage on a background thread. start must build the
 * reader before the display, because the display is created on the reader's surface. The image
 * field is shared by the listener callback, closeImage and stop. stop closes the reader, releases
 * the display and drops any frame still held.
 */
package com.brivanix.kuaiya.ws.component.screen_projection.strategy

import android.annotation.TargetApi
import android.graphics.PixelFormat
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.log.Logger
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController

@TargetApi(Build.VERSION_CODES.KITKAT)
internal abstract class ImageReaderStrategy : ProjectionStrategy {
    private val threadName = "ImageReaderStrategy"

    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    private var image: Image? = null

    override fun start(mediaProjection: MediaProjection) {
        initImageReader()
        val surface = imageReader!!.surface
        virtualDisplay = ScreenProjectionController.createVirtualDisplay(surface)
    }

    abstract fun processImage(image: Image?)

    private fun initImageReader() {
        // The reader holds at most 2 images, and acquireLatestImage discards older queued ones, so
        // a slow processImage skips frames rather than piling them up.
        imageReader = ImageReader.newInstance(DimensionUtil.getInstance().screenWidth, DimensionUtil.getInstance().screenHeight, PixelFormat.RGBA_8888, 2)
        // Each call starts a new HandlerThread, so listener callbacks never run on the caller's
        // thread.
        val handlerThread = HandlerThread(threadName)
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        imageReader?.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(reader: ImageReader) {
                try {
                    image = reader.acquireLatestImage()
                    processImage(image)
                    Logger.debug(threadName, "call onImageAvailable image is null? ${image == null}")
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: Error) {
                    e.printStackTrace()
                } finally {
                    // Closing in finally returns the image to the reader even when processImage
                    // throws; without this the reader would run out of its 2 slots and stop
                    // delivering frames.
                    closeImage()
                }
            }
        }, handler)
    }

    private fun closeImage() {
        image?.close()
        image = null
    }

    override fun stop() {
        imageReader?.close()
        virtualDisplay?.release()
        closeImage()
    }

    override fun onError() {
    }
}
