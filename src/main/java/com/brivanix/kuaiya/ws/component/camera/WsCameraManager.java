/*
 * Opens one android.hardware.Camera on a TaskExecutor thread and configures it from the settings
 * held under lock. The buffered preview starts only once both the camera and any SurfaceView
 * surface are ready, and whichever of the two comes second calls startPreviewLocked. Frames arrive
 * in frameCallback, which copies the newest one under frameLock, switches previewing on at the
 * first frame to begin timed focusing on the main handler, forwards the frame, and then hands its
 * buffer back. close() bumps openGeneration, so an open that is queued or still running drops its
 * result and releases any camera it got.
 */
package com.brivanix.kuaiya.ws.component.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;

import java.util.List;

/**
 * The one camera of the app (android.hardware.Camera; the back one unless switched), shared by the
 * QR scanner and the browser's camera stream. It shows the preview on a SurfaceView (without one,
 * on an offscreen texture), keeps the latest preview frame
 * (NV21) for {@link #getPreviewBuffer()}, and passes every frame to an optional
 * {@link Camera.PreviewCallback}.
 * <p>
 * Use: {@link #init()}, the setters, then {@link #open(OnCameraOpenListener)}; {@link #close()}
 * when paused (open again to resume) and {@link #releaseCamera()} when done.
 */
public class WsCameraManager {

    public interface OnCameraOpenListener {
        /** Called on a background thread once opening finished; false when the camera failed. */
        void onCameraOpen(boolean success);
    }

    /**
     * Milliseconds between timed focus requests until setAutoFocusAtPreviewInterval changes it;
     * init() restores it.
     */
    private static final long DEFAULT_AUTO_FOCUS_INTERVAL = 2000L;
    /**
     * Frame buffers queued with the camera: one can be filled while frameCallback handles the
     * other, and the camera drops frames while no buffer is free.
     */
    private static final int CALLBACK_BUFFERS = 2;

    private static WsCameraManager instance;

    /**
     * The outer check skips locking once the instance exists; the inner one keeps two threads that
     * both saw null from creating two managers.
     */
    public static WsCameraManager getInstance() {
        if (instance == null) {
            synchronized (WsCameraManager.class) {
                if (instance == null) {
                    instance = new WsCameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Guards the camera, the surface flags, the settings and the preview state; every method
     * ending in Locked expects its caller to hold it.
     */
    private final Object lock = new Object();
    /**
     * Guards only latestFrame, so frame copies and getPreviewBuffer never wait on camera calls
     * made under lock.
     */
    private final Object frameLock = new Object();
    /**
     * Runs autoFocusTask on the main looper; close() and scheduleAutoFocus remove its pending
     * runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only under lock, but read without it by frameCallback to drop frames from a camera
     * released meanwhile.
     */
    private volatile Camera camera;
    /** Bumped by close(), so an open still in progress knows it was called off. */
    private int openGeneration;

    private SurfaceView previewSurface;
    /**
     * True while the SurfaceView's surface exists; the preview waits for it whenever a SurfaceView
     * is set.
     */
    private boolean surfaceReady;
    /**
     * Made on the first preview without a SurfaceView and kept for later opens.
     */
    private SurfaceTexture offscreenTexture;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Only values above 0 are used; see setPreviewSizeType.
     */
    private int previewSizeType;
    private boolean useDefaultPreviewFps;
    private boolean autoFocusAtPreview;
    private long autoFocusInterval = DEFAULT_AUTO_FOCUS_INTERVAL;
    private boolean autoFocusSupported;

    /**
     * Volatile because isPreviewing and frameCallback read it without lock; stopPreviewLocked sets
     * it false again.
     */
    private volatile boolean previewing;
    /**
     * Set once startPreview succeeded, so the preview is never started twice and stopPreview is
     * only called on a running one.
     */
    private boolean previewStarted;
    /**
     * Taken from the camera after configuration and used for the buffer size; close() does not
     * clear it.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Reused array overwritten by every frame; null after close() until a frame arrives.
     */
    private byte[] latestFrame;
    /**
     * Volatile because it may be set from any thread and is read once per frame without a lock.
     */
    private volatile Camera.PreviewCallback previewCallback;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            synchronized (lock) {
                surfaceReady = true;
                // The surface may be the last thing the preview was waiting for.
                startPreviewLocked();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (lock) {
                surfaceReady = false;
                // The display the preview was given goes away; the next surfaceCreated starts the
                // preview again.
                stopPreviewLocked();
            }
        }
    };

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null || cam != camera) {
                // A frame still queued from a camera that was closed meanwhile.
                return;
            }
            synchronized (frameLock) {
                // A new array only when the frame size differs, as after reopening with another
                // preview size; otherwise it is overwritten in place.
                if (latestFrame == null || latestFrame.length != data.length) {
                    latestFrame = new byte[data.length];
                }
                System.arraycopy(data, 0, latestFrame, 0, data.length);
            }
            // previewing is false again after each stop, so timed focusing restarts with every new
            // preview.
            if (!previewing) {
                // The first frame: from now on getPreviewBuffer has a frame to give.
                previewing = true;
                scheduleAutoFocus();
            }
            // Read once into a local, so a null set between the check and the call cannot throw.
            Camera.PreviewCallback callback = previewCallback;
            if (callback != null) {
                callback.onPreviewFrame(data, cam);
            }
            try {
                // Returns the buffer to the camera; without this both queued buffers are used up
                // after two frames and no more frames arrive.
                cam.addCallbackBuffer(data);
            } catch (RuntimeException e) {
                // Released while the frame was handled.
                e.printStackTrace();
            }
        }
    };

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            // Focuses, then posts itself again; the chain ends once scheduleAutoFocus finds
            // focusing disabled, the preview stopped, the camera closed or no autofocus.
            autoFocus();
            scheduleAutoFocus();
        }
    };

    private WsCameraManager() {
    }

    /** Back to the default settings: camera's preview size and frame rate, no timed focusing. */
    public void init() {
        // Facing, surface and callback are left as they are; configureLocked reads these values at
        // the next open.
        synchronized (lock) {
            previewSizeType = 0;
            useDefaultPreviewFps = false;
            autoFocusAtPreview = false;
            autoFocusInterval = DEFAULT_AUTO_FOCUS_INTERVAL;
        }
    }

    /** The view the preview is drawn on; the preview starts once both it and the camera are ready. */
    public void setPreviewSurface(SurfaceView surfaceView) {
        synchronized (lock) {
            if (previewSurface != null) {
                // Unhooks the old view, so its surface events no longer start or stop this
                // camera's preview.
                previewSurface.getHolder().removeCallback(surfaceCallback);
            }
            previewSurface = surfaceView;
            surfaceReady = false;
            if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                holder.addCallback(surfaceCallback);
                // The surface may already exist, and surfaceCreated is not repeated for a callback
                // added afterwards, so readiness is read directly.
                surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
            }
        }
    }

    /**
     * The preview resolution to ask for: the longer side in hundreds of pixels (8 picks the
     * supported size whose longer side is closest to 800 px). 0 keeps the camera's default. Applies on the next
     * open.
     */
    public void setPreviewSizeType(int type) {
        synchronized (lock) {
            previewSizeType = type;
        }
    }

    /** true keeps the camera's own frame rate range; false asks for the fastest one. */
    public void setUseDefaultPreviewFps(boolean useDefault) {
        synchronized (lock) {
            useDefaultPreviewFps = useDefault;
        }
    }

    /** Focus again and again while previewing, every {@link #setAutoFocusAtPreviewInterval}. */
    public void setIsAutoFocusAtPreview(boolean enabled) {
        synchronized (lock) {
            autoFocusAtPreview = enabled;
        }
        // Posts the first run at once if a preview is delivering frames; when disabled, it only
        // removes the pending run.
        scheduleAutoFocus();
    }

    public void setAutoFocusAtPreviewInterval(long intervalMs) {
        synchronized (lock) {
            autoFocusInterval = intervalMs;
        }
        // The pending run is replaced, so the new interval counts from now.
        scheduleAutoFocus();
    }

    /** Turns to the other camera (front / back); applies on the next open. */
    public void switchFacing() {
        synchronized (lock) {
            // Only changes what findCamera looks for; an open camera keeps running until close().
            facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * Opens the camera on a background thread and starts the preview as soon as the surface
     * is ready; the listener hears the outcome on that thread. An open that close() calls off
     * reports nothing. Opening an already open camera only reports success.
     */
    public void open(final OnCameraOpenListener listener) {
        final int generation;
        synchronized (lock) {
            // Remembered so that the task can tell whether close() ran since.
            generation = openGeneration;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                synchronized (lock) {
                    if (generation != openGeneration) {
                        // close() came before the task ran: nothing is opened and the listener is
                        // not called.
                        return;
                    }
                    // Already open: opening is skipped, and the preview start below is a no-op if
                    // the preview runs.
                    success = camera != null;
                }
                if (!success) {
                    // Opening is slow, so it happens outside the lock the surface callbacks take on
                    // the main thread.
                    int cameraId;
                    synchronized (lock) {
                        cameraId = findCamera(facing);
                    }
                    Camera opened = null;
                    try {
                        // findCamera gives -1 when there is no camera; Camera.open throws when the
                        // camera cannot be reached, and in both cases opened stays null and
                        // failure is reported.
                        opened = cameraId < 0 ? null : Camera.open(cameraId);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    synchronized (lock) {
                        if (generation != openGeneration) {
                            // close() ran while Camera.open was running; the new camera belongs to
                            // nobody, so it is released.
                            if (opened != null) {
                                opened.release();
                            }
                            return;
                        }
                        if (camera != null) {
                            // Another open() got there first; its camera is the one in use.
                            if (opened != null) {
                                opened.release();
                            }
                            success = true;
                        } else {
                            success = opened != null && useOpenedLocked(opened, cameraId);
                        }
                    }
                }
                if (success) {
                    synchronized (lock) {
                        // Returns early while the surface is not ready; surfaceCreated starts the
                        // preview later.
                        startPreviewLocked();
                    }
                }
                if (listener != null) {
                    // Called outside the lock, on the executor thread.
                    listener.onCameraOpen(success);
                }
            }
        });
    }

    /** True once the preview runs and has delivered a frame. */
    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Receives every preview frame, on the main thread; the array is reused afterwards, so copy
     * what is kept. null stops it.
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    /** Stops passing frames to the browser's stream (the preview callback). */
    public void stopStreaming() {
        setPreviewCallback(null);
    }

    /** A copy of the latest preview frame (NV21, getPreviewWidth x getPreviewHeight), or null. */
    public byte[] getPreviewBuffer() {
        synchronized (frameLock) {
            // A copy, so the caller's array is not overwritten by the next frame.
            return latestFrame == null ? null : latestFrame.clone();
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Takes a picture with the running preview and starts the preview again; the callback gets
     * the JPEG bytes, or null when no preview runs or the camera failed.
     */
    public void takePicture(final Camera.PictureCallback callback) {
        synchronized (lock) {
            // Camera.takePicture needs a running preview.
            if (camera != null && previewStarted) {
                try {
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera cam) {
                            try {
                                // The preview stops after a capture, so it is restarted to keep
                                // frames coming.
                                cam.startPreview();
                            } catch (RuntimeException e) {
                                // Closed meanwhile.
                                e.printStackTrace();
                            }
                            callback.onPictureTaken(data, cam);
                        }
                    });
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached without a preview or when takePicture threw, so the caller still gets an answer.
        callback.onPictureTaken(null, null);
    }

    public void openFlash() {
        // Does nothing when no camera is open or torch mode is unsupported (see setFlashMode).
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Whether the open camera can focus on request (false when none is open). */
    public boolean isAutoFocusSupported() {
        synchronized (lock) {
            return camera != null && autoFocusSupported;
        }
    }

    /** Focuses once, if the camera can. */
    public void autoFocus() {
        synchronized (lock) {
            if (camera == null || !previewStarted || !autoFocusSupported) {
                return;
            }
            try {
                // Cancels a focus still in progress so that a new one starts; its result is not
                // observed.
                camera.cancelAutoFocus();
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops the preview and frees the camera, keeping the settings and surface for the next open. */
    public void close() {
        synchronized (lock) {
            // Invalidates every open() that is queued or still running.
            openGeneration++;
            mainHandler.removeCallbacks(autoFocusTask);
            // The preview is stopped before release, while the camera is still usable.
            stopPreviewLocked();
            if (camera != null) {
                try {
                    camera.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                camera = null;
            }
        }
        synchronized (frameLock) {
            // getPreviewBuffer gives null from here until a new preview delivers a frame.
            latestFrame = null;
        }
    }

    /** Frees the camera and forgets the surface and the preview callback. */
    public void releaseCamera() {
        close();
        previewCallback = null;
        // Also removes the surface callback; the next open previews offscreen unless a view is set
        // again.
        setPreviewSurface(null);
    }

    /** Configures the just opened camera and keeps it; false (camera released) if that fails. */
    private boolean useOpenedLocked(Camera opened, int cameraId) {
        try {
            // Stored first because configureLocked works on the field.
            camera = opened;
            configureLocked(cameraId);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            opened.release();
            return false;
        }
    }

    private static int findCamera(int facing) {
        // Example: only a back camera, with the front one asked for, gives index 0; no camera at
        // all gives -1.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // None facing that way: the first one there is.
        return count > 0 ? 0 : -1;
    }

    private void configureLocked(int cameraId) {
        Camera.Parameters params = camera.getParameters();

        if (previewSizeType > 0) {
            // Example: type 8 gives a target of 800 px.
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes(), previewSizeType * 100);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
        }
        if (!useDefaultPreviewFps) {
            // Values are frames per second times 1000, as the Camera API gives them.
            int[] range = chooseFastestFpsRange(params.getSupportedPreviewFpsRange());
            if (range != null) {
                params.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
        }
        List<String> focusModes = params.getSupportedFocusModes();
        autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (autoFocusSupported) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // NV21 is what the buffer size and getPreviewBuffer rely on.
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);

        // Read back from the camera, so the default size is known when none was chosen.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setDisplayOrientation(displayOrientation(cameraId));
    }

    /** The supported size whose longer side is closest to the target; the larger one on a tie. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int targetLongSide) {
        // Example, target 800: 640x480 and 960x720 both miss by 160, and the larger 960x720 wins;
        // an empty list gives null, keeping the default.
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            int diff = Math.abs(Math.max(size.width, size.height) - targetLongSide);
            if (diff < bestDiff || (diff == bestDiff && best != null
                    && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Highest maximum first, then highest minimum: of [15000,30000], [30000,30000] and
     * [7500,24000] it picks [30000,30000]; null or empty gives null.
     */
    private static int[] chooseFastestFpsRange(List<int[]> ranges) {
        int[] best = null;
        if (ranges == null) {
            return null;
        }
        for (int[] range : ranges) {
            if (best == null
                    || range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    || (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    && range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = range;
            }
        }
        return best;
    }

    /** Turns the preview upright for the current screen rotation. */
    private static int displayOrientation(int cameraId) {
        // Example: a back camera mounted at 90 gives 90 at rotation 0 and 0 at rotation 90; a
        // front camera at 270 gives (360 - 270) % 360 = 90, which also undoes the mirroring.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) AppContext.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreviewLocked() {
        // With no SurfaceView at all, the preview goes to the offscreen texture instead of
        // waiting.
        if (camera == null || previewStarted || (previewSurface != null && !surfaceReady)) {
            return;
        }
        try {
            if (previewSurface != null) {
                camera.setPreviewDisplay(previewSurface.getHolder());
            } else {
                if (offscreenTexture == null) {
                    offscreenTexture = new SurfaceTexture(0);
                }
                camera.setPreviewTexture(offscreenTexture);
            }
            // NV21 has 12 bits per pixel: 640x480 gives 307200 * 12 / 8 = 460800 bytes.
            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < CALLBACK_BUFFERS; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
            // The callback is set before startPreview so that the first frames land in the queued
            // buffers.
            camera.setPreviewCallbackWithBuffer(frameCallback);
            camera.startPreview();
            previewStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPreviewLocked() {
        // Cleared first, so isPreviewing and scheduleAutoFocus see the stop at once.
        previewing = false;
        if (camera != null && previewStarted) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when stopping threw, so the next start is not blocked.
        previewStarted = false;
    }

    private void setFlashMode(String mode) {
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // Unsupported modes are skipped instead of passed to setParameters.
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        }
    }

    private void scheduleAutoFocus() {
        // Always removed first, so runs never pile up, and none is left pending when a condition
        // fails.
        mainHandler.removeCallbacks(autoFocusTask);
        long interval;
        synchronized (lock) {
            if (!autoFocusAtPreview || !previewing || camera == null || !autoFocusSupported) {
                return;
            }
            interval = autoFocusInterval;
        }
        // Posted outside the lock; it is called from frame, setter and task paths alike.
        mainHandler.postDelayed(autoFocusTask, interval);
    }
}
