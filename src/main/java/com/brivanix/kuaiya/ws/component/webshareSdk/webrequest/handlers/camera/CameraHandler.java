/*
 * Runs camera commands that the browser posts to /v1/camera/<action>. All of them are refused
 * while the privacy switch is on, and the body is parsed as JSON first, with an empty body
 * counting as {}. Opening the camera and taking a photo both answer through callbacks in
 * WsCameraManager, so openCamera and picture block the request thread on a CountDownLatch for at
 * most WAIT_SECONDS. A one-element array carries each callback's result back to that thread. A
 * successful open then starts CameraPreviewManager, while a failed one raises the open-failed
 * event and answers 503.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.camera;

import android.hardware.Camera;

import com.brivanix.kuaiya.ws.component.camera.WsCameraManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.cameraview.CameraPreviewManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy.PrivacyManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.api.camera.WebCameraPathProvider;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * POST /v1/camera/&lt;action&gt; (JSON body, may be empty): the browser drives the phone's camera
 * (WsCameraManager), each action raising its CameraEvents call.
 * <ul>
 * <li>open, switch (to the other camera): 200 once the camera runs, its preview frames then going
 * to the browser's camera socket (CameraPreviewManager); 503 when it cannot be opened.</li>
 * <li>picture {"source": 0 for the PC, else kept on the phone}: the photo is saved to
 * WebCameraPathProvider.getPath(source), 200 {"path"}; 409 while no camera runs.</li>
 * <li>flash {"on": b}, autofocus {"on": b} (focus while previewing), quality {"size": n} (preview
 * size, see WsCameraManager.setPreviewSizeType; the camera opens again with it).</li>
 * </ul>
 * All get 403 while the PrivacyManager switch hides the remote camera.
 */
public class CameraHandler implements RequestHandler {
    private static final String PREFIX = "/v1/camera/";
    /**
     * Upper bound on how long a request thread waits for a callback: after 10 s an open counts as
     * failed (503) and a photo as missing (409).
     */
    private static final long WAIT_SECONDS = 10;

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        String uri = session.getUri();
        if (session.getMethod() != NanoHTTPD.Method.POST || !uri.startsWith(PREFIX)) {
            return null;
        }
        if (PrivacyManager.getInstance().isRemoteCameraPrivacyEnabled()) {
            return HandlerSupport.text(Response.Status.FORBIDDEN, "Hidden by the phone's privacy settings");
        }
        JSONObject body;
        try {
            String text = HandlerSupport.readTextBody(session);
            // A blank or whitespace-only body becomes an empty object, so actions without
            // parameters need no body. Anything else must parse as a JSON object, so "[1]" gets
            // 400.
            body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "Body must be JSON");
        }
        WsCameraManager camera = WsCameraManager.getInstance();
        CameraEvents events = CameraEvents.getEvent();
        // The action is everything after the prefix, so "/v1/camera/open/" or a deeper path
        // matches no case and falls to default.
        switch (uri.substring(PREFIX.length())) {
            case "open":
                return open(false);
            case "switch":
                // The facing is flipped and the running camera closed before reopening, so the new
                // open uses the other camera and is reported as notifyCameraOpened(true).
                camera.switchFacing();
                camera.close();
                return open(true);
            case "picture":
                // A missing "source" defaults to 1, which is not 0, so the photo is kept on the
                // phone.
                return picture(body.optInt("source", 1));
            case "flash":
                // optBoolean gives false when "on" is absent or not a boolean, so an empty body
                // turns the flash off.
                boolean on = body.optBoolean("on");
                if (on) {
                    camera.openFlash();
                } else {
                    camera.closeFlash();
                }
                events.notifyFlashToggled(on);
                break;
            case "autofocus":
                camera.setIsAutoFocusAtPreview(body.optBoolean("on"));
                events.notifyAutoFocusSettingTapped();
                break;
            case "quality":
                camera.setPreviewSizeType(body.optInt("size"));
                events.notifyQualitySettingTapped();
                // Closing and reopening makes the new preview size take effect. If the reopen
                // fails the size stays stored, and the answer is 503 with the open-failed event.
                camera.close();
                if (!openCamera()) {
                    return failed();
                }
                break;
            default:
                // Unknown actions return null, after the body has already been read.
                return null;
        }
        return HandlerSupport.json(Response.Status.OK, new JSONObject());
    }

    private static Response open(boolean switched) throws InterruptedException {
        if (!openCamera()) {
            return failed();
        }
        CameraEvents.getEvent().notifyCameraOpened(switched);
        return HandlerSupport.json(Response.Status.OK, new JSONObject());
    }

    private static Response failed() {
        CameraEvents.getEvent().notifyCameraOpenFailed();
        return HandlerSupport.text(Response.Status.SERVICE_UNAVAILABLE, "The camera cannot be opened");
    }

    /** Opens the camera (and streams its preview); false when it failed. */
    private static boolean openCamera() throws InterruptedException {
        // The listener writes its result here, and the latch's countDown/await orders that write
        // before this thread reads it.
        final boolean[] opened = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        WsCameraManager.getInstance().open(new WsCameraManager.OnCameraOpenListener() {
            @Override
            public void onCameraOpen(boolean success) {
                opened[0] = success;
                done.countDown();
            }
        });
        // On a timeout this returns false even if the callback arrives later; that late result is
        // ignored and the preview is not started.
        if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS) || !opened[0]) {
            return false;
        }
        CameraPreviewManager.getInstance().start();
        return true;
    }

    private static Response picture(int source) throws Exception {
        String path = WebCameraPathProvider.getPath(source);
        if (path == null) {
            return HandlerSupport.text(Response.Status.SERVICE_UNAVAILABLE, "No place to save photos");
        }
        // Same latch pattern as openCamera. Both a timeout and null data give 409, and no file is
        // written.
        final byte[][] picture = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        WsCameraManager.getInstance().takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                picture[0] = data;
                done.countDown();
            }
        });
        if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS) || picture[0] == null) {
            return HandlerSupport.text(Response.Status.CONFLICT, "The camera is not open");
        }
        File file = new File(path);
        // Missing parent folders are created, and FileOutputStream overwrites any file already at
        // the path.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(picture[0]);
        } finally {
            out.close();
        }
        // The event fires only after the bytes are written and the stream is closed, so listeners
        // can read the file at path.
        CameraEvents.getEvent().notifyPhotoTaken(source, path);
        return HandlerSupport.json(Response.Status.OK, new JSONObject().put("path", path));
    }
}
