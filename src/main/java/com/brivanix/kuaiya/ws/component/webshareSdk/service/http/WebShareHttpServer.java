/*
 * Answers every browser HTTP request through one fixed chain in serve. First comes the pairing
 * gate via ConnectionManager, then each handler of RequestHandlers.all() in list order, then files
 * under the web root via serveStatic, otherwise 404. Requests outside /v1/ (such as /qr or /apk)
 * and static files therefore need no pairing. Error answers made here close the connection
 * afterwards, and any exception from a handler or from file access becomes a 500.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.service.http;

import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandlers;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.ConnectHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The browser's HTTP endpoint, on all interfaces of the device. A request goes through, in order:
 * the pairing gate (any /v1/ request but the connect request from an address that is not the
 * linked browser's gets 401), the handlers of RequestHandlers.all() (first non-null response),
 * the static files of the web root (StoragePaths.getSharePath(), "/" = index.html), else 404.
 */
class WebShareHttpServer extends NanoHTTPD {
    private static final String API_PREFIX = "/v1/";
    private static final String INDEX = "index.html";

    WebShareHttpServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            // ConnectHandler.PATH must stay reachable unpaired, or no browser could ever pair; the
            // match is exact, so any other /v1/ path from an unlinked address is refused.
            if (uri.startsWith(API_PREFIX) && !uri.equals(ConnectHandler.PATH)
                    && !ConnectionManager.getInstance().containsDevice(session.getRemoteIpAddress())) {
                // The body is left unread, so the connection cannot carry another request.
                return closing(newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unauthorized"));
            }
            // The first handler that returns non-null wins, so a handler earlier in the list
            // shadows later ones for the same request.
            for (RequestHandler handler : RequestHandlers.all()) {
                Response response = handler.handle(session);
                if (response != null) {
                    return response;
                }
            }
            Response file = serveStatic(session.getMethod(), uri);
            if (file != null) {
                return file;
            }
            return closing(newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found"));
        } catch (Exception e) {
            // The 500 also closes the connection, since a failed handler may have left the body
            // partly read.
            e.printStackTrace();
            return closing(newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal Error"));
        }
    }

    /**
     * A file of the web root for GET / HEAD, a directory path meaning its index.html; null when
     * there is no such file or the path leaves the web root.
     */
    private static Response serveStatic(Method method, String uri) throws IOException {
        if (method != Method.GET && method != Method.HEAD) {
            return null;
        }
        // Both paths are canonicalized so that "..", symlinks and repeated separators are resolved
        // before the containment check below.
        File root = new File(StoragePaths.getInstance().getSharePath()).getCanonicalFile();
        // Example: "/" becomes root/index.html, "/docs/" becomes root/docs/index.html, "/app.js"
        // stays root/app.js.
        File file = new File(root, uri.endsWith("/") ? uri + INDEX : uri).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, INDEX);
        }
        // The added separator stops a sibling such as "share2" from passing as inside "share", and
        // also rejects the root itself; "/../x" resolves outside the root, so the request ends in
        // 404.
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            return null;
        }
        // The MIME type comes from NanoHTTPD's extension table, and exactly file.length() bytes
        // are declared.
        Response response = newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                new FileInputStream(file), file.length());
        // The web root is unpacked anew on every SDK start.
        response.addHeader("Cache-Control", "no-cache");
        return response;
    }

    private static Response closing(Response response) {
        response.closeConnection(true);
        return response;
    }
}
