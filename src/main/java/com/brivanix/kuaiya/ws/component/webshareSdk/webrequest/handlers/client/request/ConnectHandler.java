/*
 * Pairs one browser at a time with the phone, using a static LOCK and pendingIp. Under the lock,
 * the first step refuses the request when a link exists, unless the asker is that linked browser,
 * or when another request is waiting; otherwise it claims pendingIp. Outside the lock, the request
 * thread then waits for the user's answer from AuthHandler. It re-checks under the lock before
 * storing the browser in ConnectionManager. The finally block always clears pendingIp, so a
 * refusal, a timeout or an exception frees the slot for the next browser.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request;

import com.brivanix.kuaiya.ws.component.server.WsServerConfig;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.auth.AuthHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * POST /v1/mobiles/connect: a browser asks to pair. One browser is served at a time: while
 * another one is linked (or waiting for the user's answer) the answer is 409. Otherwise the user
 * is asked through AuthHandler and the request waits up to 60 s: agreed → the browser becomes the
 * link (ConnectionManager) and gets 200 {"wsPort": N}; refused or no answer → 403. The browser
 * already linked asking again gets 200 at once.
 */
public class ConnectHandler implements RequestHandler {
    public static final String PATH = "/v1/mobiles/connect";
    private static final long AUTH_TIMEOUT_MILLIS = 60000L;
    private static final String MIME_JSON = "application/json";

    /**
     * Guards pendingIp and each check-then-act on ConnectionManager, so two concurrent requests
     * cannot both pass the checks.
     */
    private static final Object LOCK = new Object();
    /** Address of the browser whose request waits for the user's answer. */
    private static String pendingIp;

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        if (session.getMethod() != NanoHTTPD.Method.POST || !PATH.equals(session.getUri())) {
            return null;
        }
        readBody(session);
        String ip = session.getRemoteIpAddress();
        // NanoHTTPD keys headers in lower case, hence "user-agent". A missing header gives null,
        // and so null browser and os.
        WebRequestHandler handler = new WebRequestHandler(ip, session.getHeaders().get("user-agent"));
        ConnectionManager connectionManager = ConnectionManager.getInstance();

        synchronized (LOCK) {
            if (connectionManager.hasDevices()) {
                if (isLinkedBrowser(connectionManager, handler)) {
                    return connected();
                }
                return text(Response.Status.CONFLICT, "Another browser is linked");
            }
            if (pendingIp != null) {
                return text(Response.Status.CONFLICT, "Another browser is pairing");
            }
            // The slot is claimed before the wait, so a second browser arriving while the dialog
            // is open gets 409 instead of a second dialog.
            pendingIp = ip;
        }
        try {
            AuthHandler.AuthCallback callback = new AuthHandler.AuthCallback();
            AuthHandler.getEvent().notifyAuthRequest(handler, callback);
            // false covers both the user's refusal and the 60 s timeout. The wait runs outside the
            // lock, so other requests still get their 409 at once.
            if (!callback.await(AUTH_TIMEOUT_MILLIS)) {
                return text(Response.Status.FORBIDDEN, "Refused");
            }
            synchronized (LOCK) {
                // A link made meanwhile another way (e.g. by scanning) is kept.
                if (connectionManager.hasDevices()) {
                    return text(Response.Status.CONFLICT, "Another browser is linked");
                }
                connectionManager.setRequestHandler(handler);
                // An unknown browser stores an empty device name.
                connectionManager.setDeviceName(handler.browser != null ? handler.browser : "");
                // Phone mode is on only when the User-Agent reads as Android or iOS; for example
                // "Chrome (Windows)" gives false.
                connectionManager.setPhoneMode("Android".equals(handler.os) || "iOS".equals(handler.os));
                connectionManager.connect(ip);
            }
            return connected();
        } finally {
            synchronized (LOCK) {
                pendingIp = null;
            }
        }
    }

    /** The same address and the same browser as the current link's. */
    private static boolean isLinkedBrowser(ConnectionManager connectionManager, WebRequestHandler handler) {
        WebRequestHandler linked = connectionManager.getRequestHandler();
        // Address and description must both match the link: Firefox from the linked address, while
        // Chrome is linked, gets 409.
        return connectionManager.containsDevice(handler.ip) && linked != null
                && linked.toString().equals(handler.toString());
    }

    private static Response connected() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("wsPort", WsServerConfig.getWebSocketPort());
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, MIME_JSON, json.toString());
    }

    private static Response text(Response.Status status, String message) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message);
    }

    /** Reads the (unused) body so the connection can carry the next request. */
    static void readBody(NanoHTTPD.IHTTPSession session) {
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            // Parse failures are only printed; the handler goes on as if the body had been read.
            e.printStackTrace();
        }
    }
}
