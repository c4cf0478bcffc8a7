/*
 * Records the projected screen to a file with MediaRecorder, fed by a virtual display created on
 * the recorder's input surface. start prepares the recorder, creates the display, starts recording
 * and notifies the listener; stop tears these down and has FileNotifier scan the output file. The
 * recording flag links the steps: prepareRecorder clears it on failure so startRecording returns
 * early, and stop touches the recorder only while it is set. Audio is configured only when
 * audioSource is not -1.
 */
package com.brivanix.kuaiya.ws.component.screen_projection.strategy

import android.annotation.TargetApi
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class MediaRecorderStrategy(private val outputPath: String,
                                     private val audioSource: Int = -1,
                                     private val videoSource: Int = MediaRecorder.VideoSource.SURFACE,
                                     private val outputFormat: Int = MediaRecorder.OutputFormat.THREE_GPP,
                                     private val audioEncoder: Int = MediaRecorder.AudioEncoder.AMR_NB,
                                     private val videoWidth: Int = DimensionUtil.getInstance().screenWidth,
                                     private val videoHeight: Int = DimensionUtil.getInstance().screenHeight,
                                     private val videoEncoder: Int = MediaRecorder.VideoEncoder.H264,
                                     private val videoBitRate: Int = 5 * 1024 * 1024,
                                     private val videoFrameRate: Int = 30) : ProjectionStrategy {

    private lateinit var mediaRecorder: MediaRecorder
    private lateinit var virtualDisplay: VirtualDisplay
    private var recording = false
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    // -1 means no audio is recorded
    private fun hasAudio() = audioSource != -1

    override fun start(mediaProjection: MediaProjection) {
        startRecording()
    }

    /**
     * 开始录制视频。
     */
    private fun startRecording() {
        // Set before preparing so that prepareRecorder can clear it on failure, which the check
        // below reads.
        recording = true
        prepareRecorder()
        if (!recording) return
        try {
            // A failure here is only logged, and mediaRecorder.start below still runs.
            virtualDisplay = ScreenProjectionController.createVirtualDisplay(mediaRecorder.surface)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaRecorder.start()
        listener?.onStart()
    }

    /**
     * 准备Recorder
     */
    private fun prepareRecorder() {
        try {
            mediaRecorder = MediaRecorder()
            // Setters follow MediaRecorder's required order: sources before the output format, the
            // format before the file and encoders, and all of them before prepare.
            if (hasAudio()) {
                mediaRecorder.setAudioSource(audioSource)
            }
            mediaRecorder.setVideoSource(videoSource)
            mediaRecorder.setOutputFormat(outputFormat)
            mediaRecorder.setOutputFile(outputPath)
            if (hasAudio()) {
                mediaRecorder.setAudioEncoder(audioEncoder)
            }
            mediaRecorder.setVideoSize(videoWidth, videoHeight)
            mediaRecorder.setVideoEncoder(videoEncoder)
            mediaRecorder.setVideoEncodingBitRate(videoBitRate)
            mediaRecorder.setVideoFrameRate(videoFrameRate)
            mediaRecorder.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the flag makes startRecording return without creating a display, and makes
            // stop skip the recorder.
            recording = false
        } catch (e: Error) {
            e.printStackTrace()
            recording = false
        }
    }

    override fun stop() {
        if (recording) {
            // virtualDisplay stays uninitialized if createVirtualDisplay threw, and reading it
            // unchecked would throw.
            if (::virtualDisplay.isInitialized) virtualDisplay.release()
            try {
                mediaRecorder.surface.release()
                mediaRecorder.stop()
                // If surface release, stop or reset throws, the recorder is released instead of
                // reset.
                mediaRecorder.reset()
            } catch (e: Exception) {
                e.printStackTrace()
                mediaRecorder.release()
            } catch (e: Error) {
                e.printStackTrace()
                mediaRecorder.release()
            }
            // Runs even when stopping failed, so the file is scanned in whatever state it was
            // left.
            FileNotifier.scanFile(outputPath)
        }
        recording = false
        // The listener hears onStop on every call, even if recording never started.
        listener?.onStop()
    }

    override fun onError() {
    }

    interface Listener {
        fun onStart()

        fun onStop()
    }
}
