/*
 * Accepts the browser's WebSocket connections and ties each one to the numeric kind taken from its
 * path. onOpen checks the path, stores the kind as the connection's attachment, and registers the
 * connection with RemoteControlManager. onClose uses that attachment to undo the registration, so
 * a connection that was refused or never added leaves nothing to clean up. Messages are parsed
 * only for their url field before being passed on. Three volatile flags, written on different
 * threads, make up isAlive, which WebShareService checks to decide whether to replace the server.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.service.http;

import com.brivanix.kuaiya.ws.component.server.WsServerConfig;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.screen.ScreenShareHandler;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's WebSocket endpoint, ws://host:port/ws/kind with kind 2..6. An opened socket is
 * registered with RemoteControlManager under its kind and removed again when it closes; kind 5
 * (screen share) also starts and stops ScreenShareHandler's projection. Every text
 * message is JSON with a "url" field; url and message go to WsServerConfig's socket events, as do
 * the opens and closes. Listens on all interfaces of the device.
 */
class WebShareSocketServer extends WebSocketServer {
    /**
     * Example: "/ws/5" and "/ws/5/" match with group "5"; "/ws/" and "/ws/5/x" do not.
     */
    private static final Pattern PATH = Pattern.compile("^/ws/(\\d+)/?$");
    private static final int MIN_KIND = 2;
    private static final int MAX_KIND = 6;

    /**
     * Written by start on the caller's thread, by onError on the server thread, and by shutdown;
     * volatile so each reader sees the latest value.
     */
    private volatile boolean started;
    private volatile boolean failed;
    private volatile boolean stopped;

    WebShareSocketServer(int port) {
        super(new InetSocketAddress(port));
        // Lets a restarted server bind the same port at once, even while the previous socket still
        // lingers after closing.
        setReuseAddr(true);
    }

    /**
     * True from start() (the socket is bound on the server's thread just after) until it failed,
     * e.g. because the port is taken, or was shut down.
     */
    boolean isAlive() {
        return started && !failed && !stopped;
    }

    @Override
    public void start() {
        started = true;
        super.start();
    }

    /**
     * Nothing to do: isAlive already counts the server as up from start().
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The query is dropped, so "/ws/3?t=1" is checked as "/ws/3".
        String path = pathOf(handshake.getResourceDescriptor());
        int kind = kindOf(path);
        if (kind < 0) {
            // Close code 1008 tells the browser the path was refused; the following onClose finds
            // no attachment and does nothing.
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
            return;
        }
        // Set first, so a close that comes at once still removes the client.
        conn.setAttachment(kind);
        if (!RemoteControlManager.getInstance().addClient(kind, conn)) {
            // Refused (and closed): not serving a link now.
            conn.setAttachment(null);
            return;
        }
        WsServerConfig.getSocketEvents().notifyOpen(path, conn);
        // Runs after the open is announced, for every accepted kind; the handler receives the kind
        // to decide.
        ScreenShareHandler.onOpen(kind, conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // Null for rejected paths and refused clients, so their closes produce no events.
        Integer kind = conn.getAttachment();
        if (kind == null) {
            return;
        }
        RemoteControlManager.getInstance().removeClient(kind, conn);
        ScreenShareHandler.onClose(kind);
        // The path is read from the connection again, because only the kind was stored.
        WsServerConfig.getSocketEvents().notifyClose(pathOf(conn.getResourceDescriptor()), conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String url;
        try {
            // With a null fallback, a missing "url" yields null, so non-JSON messages and messages
            // without url are both dropped silently.
            url = new JSONObject(message).optString("url", null);
        } catch (JSONException e) {
            return;
        }
        if (url != null) {
            WsServerConfig.getSocketEvents().notifyMessage(url, message);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        // An error tied to one connection affects only that socket and leaves the server alive.
        if (conn == null) {
            // Errors without a connection come from the server itself: binding or its loop.
            failed = true;
        }
    }

    /** Stops the server and waits up to timeoutMillis for its thread. */
    void shutdown(int timeoutMillis) {
        // Set before stop so isAlive turns false at once, even if stopping takes the full timeout
        // or throws.
        stopped = true;
        try {
            stop(timeoutMillis);
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller; the stopped flag is already set either way.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String pathOf(String resourceDescriptor) {
        if (resourceDescriptor == null) {
            return "";
        }
        int query = resourceDescriptor.indexOf('?');
        return query >= 0 ? resourceDescriptor.substring(0, query) : resourceDescriptor;
    }

    /** The kind 2..6 named by the path, -1 for any other path. */
    private static int kindOf(String path) {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches()) {
            return -1;
        }
        try {
            int kind = Integer.parseInt(matcher.group(1));
            // Example: "/ws/7" parses to 7, which is out of range, so -1.
            return kind >= MIN_KIND && kind <= MAX_KIND ? kind : -1;
        } catch (NumberFormatException e) {
            // A digit run too long for an int, such as "/ws/99999999999", lands here and counts as
            // an unknown path.
            return -1;
        }
    }
}
