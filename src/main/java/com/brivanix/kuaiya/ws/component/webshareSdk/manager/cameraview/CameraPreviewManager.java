/*
 * Turns camera preview frames into a WebSocket image stream. start installs a preview callback on
 * WsCameraManager. For each frame, the callback looks up the camera client through
 * RemoteControlManager, copies the frame, and hands JPEG encoding and sending to a TaskExecutor
 * worker. The shared sending flag is claimed on the camera thread and released by the worker, so
 * at most one frame is in flight and frames arriving meanwhile are skipped. stop only asks
 * WsCameraManager to stop streaming.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.cameraview;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;

import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.camera.WsCameraManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;

import org.java_websocket.WebSocket;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The phone camera's preview as streamed to the browser (remote camera): start() sends every
 * preview frame as Base64 JPEG text to the browser's camera client (WebSocket kind 6), dropping
 * frames while one is still being sent. stop() ends the stream when the link goes away; the camera
 * itself stays with the screen that opened it.
 */
public class CameraPreviewManager {
    /**
     * The kind number passed to RemoteControlManager.getClient to select the browser's camera
     * socket.
     */
    private static final int CLIENT_CAMERA = 6;
    /**
     * JPEG quality on the 0 to 100 scale of YuvImage.compressToJpeg; a lower value gives smaller
     * frames to send.
     */
    private static final int JPEG_QUALITY = 50;

    private static CameraPreviewManager instance;

    /**
     * True while a frame is being encoded or sent. It is claimed with compareAndSet, so only one
     * frame at a time gets through.
     */
    private final AtomicBoolean sending = new AtomicBoolean();

    private CameraPreviewManager() {
    }

    public static CameraPreviewManager getInstance() {
        if (instance == null) {
            synchronized (CameraPreviewManager.class) {
                if (instance == null) {
                    instance = new CameraPreviewManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        WsCameraManager.getInstance().setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Looked up for every frame, so a browser that connects after start begins
                // receiving frames without another call.
                final WebSocket socket = RemoteControlManager.getInstance().getClient(CLIENT_CAMERA);
                // The checks are ordered so that the flag is claimed only when an open socket
                // exists. For example, frames B and C arriving while frame A is still encoding see
                // true and are dropped.
                if (socket == null || !socket.isOpen() || !sending.compareAndSet(false, true)) {
                    return;
                }
                // Copied so the worker encodes its own bytes, independent of whatever the camera
                // does with its buffer after the callback returns.
                final byte[] frame = data.clone();
                // The sizes are read here, on the frame's thread, so the worker uses the
                // dimensions that belong to this frame.
                final int width = WsCameraManager.getInstance().getPreviewWidth();
                final int height = WsCameraManager.getInstance().getPreviewHeight();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
                            // The frame must be NV21 data of the given width and height; the
                            // rectangle covers the whole image.
                            new YuvImage(frame, ImageFormat.NV21, width, height, null)
                                    .compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out);
                            // NO_WRAP keeps the Base64 output on one line, so each frame is sent
                            // as a single text message.
                            socket.send(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            // Released in finally, so a failed encode or send does not block all
                            // later frames.
                            sending.set(false);
                        }
                    }
                });
            }
        });
    }

    public void stop() {
        WsCameraManager.getInstance().stopStreaming();
    }
}
