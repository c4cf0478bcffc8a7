/*
 * Answers the QR-share download: it parses the index, looks the file up in the current list, then
 * lets the send-file event and a direct call meet in sendFile through a per-thread Pending record.
 * Whichever reaches sendFile first builds the response, and the other finds it set and returns.
 * The record is cleared before handle returns, and an IOException caught inside sendFile is
 * rethrown from handle.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare;

import com.brivanix.kuaiya.ws.component.webshareSdk.event.qrshare.QrShareEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import java.io.IOException;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * GET /qr/file?i=&lt;index&gt;: a phone that opened the QR-share page fetches the file at that
 * index of ShareFileHandler.listFiles(). The request raises QrShareEvents.SEND_FILE_EVENT; its
 * listener answers with {@link #sendFile()}, which starts the transfer. Without a listener the
 * file is sent all the same. An index that names no file gets 404.
 */
public class QrShareHandler implements RequestHandler {
    private static final String PATH = "/qr/file";

    /** The QR-share file request being handled on this thread. */
    private static final ThreadLocal<Pending> pending = new ThreadLocal<>();

    private static final class Pending {
        final ShareFileHandler.SharedFile sharedFile;
        Response response;
        IOException error;

        Pending(ShareFileHandler.SharedFile sharedFile) {
            this.sharedFile = sharedFile;
        }
    }

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        // Any other method or path gets null, so this handler does not answer the request.
        if (!HandlerSupport.matches(session, NanoHTTPD.Method.GET, PATH)) {
            return null;
        }
        int index;
        try {
            // String.valueOf turns a null parameter into the text "null", and trim allows spaces
            // around the digits, so a missing, blank or non-numeric i all fail parseInt and get
            // 400.
            index = Integer.parseInt(String.valueOf(HandlerSupport.param(session, "i")).trim());
        } catch (NumberFormatException e) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "Missing index");
        }
        List<ShareFileHandler.SharedFile> files = ShareFileHandler.listFiles();
        // The list is rebuilt for each request, so with three shared files i=3 or i=-1 gets 404,
        // and after stopSharing every index does.
        if (index < 0 || index >= files.size()) {
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Not Found");
        }
        Pending request = new Pending(files.get(index));
        pending.set(request);
        try {
            QrShareEvents.SEND_FILE_EVENT.notifySendFile();
            // If a listener already called sendFile, this call finds the response set and returns,
            // so the file stream is opened only once.
            sendFile();
        } finally {
            // Removed in finally so that a thread reused for a later request never finds this
            // record.
            pending.remove();
        }
        if (request.error != null) {
            throw request.error;
        }
        return request.response;
    }

    /**
     * Starts sending the file of the QR-share request being handled on this thread (the
     * SEND_FILE_EVENT listeners call it while the request waits for them). Called a second time,
     * or outside such a request, it does nothing.
     */
    public static void sendFile() {
        Pending request = pending.get();
        if (request == null || request.response != null || request.error != null) {
            return;
        }
        try {
            request.response = ShareFileHandler.newFileResponse(request.sharedFile);
        } catch (IOException e) {
            request.error = e;
        }
    }
}
