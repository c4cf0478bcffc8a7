/*
 * Starts and stops screen projection in response to socket events of kind 5, using a volatile
 * sharing flag so that only a close after a start can stop it. Both projection calls are posted to
 * the UI thread rather than run on the caller's thread.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.screen;

import com.brivanix.kuaiya.ws.base.thread.UiHandler;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController;
import com.brivanix.kuaiya.ws.component.screen_projection.strategy.WebSocketStrategy;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy.PrivacyManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;

/**
 * ws/5, the browser's screen share: the socket opening asks for screen capture (the user's consent
 * through RequestScreenCaptureActivity) and streams the screen to it (WebSocketStrategy); the last
 * screen socket closing stops the projection. Refused (socket closed) while the PrivacyManager
 * switch hides screen share.
 */
public final class ScreenShareHandler {
    public static final int KIND = 5;

    private static volatile boolean sharing;

    private ScreenShareHandler() {
    }

    /** Called by the socket server for every accepted socket. */
    public static void onOpen(int kind, WebSocket socket) {
        if (kind != KIND) {
            return;
        }
        // Checked only when a socket opens, so turning the switch on refuses new viewers but does
        // not stop a projection that is already running.
        if (PrivacyManager.getInstance().isScreenSharePrivacyEnabled()) {
            socket.close(CloseFrame.POLICY_VALIDATION, "Hidden by the phone's privacy settings");
            return;
        }
        // Set before the post, so a close handled right after this open already sees sharing as
        // true.
        sharing = true;
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses whichever activity is on top when the post runs, not the one that was on
                // top when the socket opened.
                ScreenProjectionController.INSTANCE.startProjection(ActivityHolder.getTopActivity(), new WebSocketStrategy());
            }
        });
    }

    /** Called by the socket server for every closed socket. */
    public static void onClose(int kind) {
        // If no start has happened since the last stop, sharing is false and nothing happens;
        // while RemoteControlManager still returns a client for this kind, the projection keeps
        // running.
        if (kind != KIND || !sharing || RemoteControlManager.getInstance().getClient(KIND) != null) {
            return;
        }
        sharing = false;
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenProjectionController.INSTANCE.stopProjection();
            }
        });
    }
}
