/*
 * Builds the fixed, ordered list of handlers once, when the class loads, and hands the same
 * unmodifiable list to every caller. WebShareHttpServer walks it in order and stops at the first
 * non-null response. Each handler is one shared instance that serves every request, including
 * concurrent ones.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core;

import com.brivanix.kuaiya.ws.component.webshareSdk.server.receive.ReceiveFileHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.apk.ApkHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.camera.CameraHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.ConnectHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.ExitHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.file.DownloadHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.message.SendTextHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every request handler of the web-share server, in the order the server asks them.
 */
public final class RequestHandlers {

    /**
     * Order decides which handler answers when two could match, and the pairing handlers come
     * first. The list cannot be changed later, so a new handler has to be added here.
     */
    private static final List<RequestHandler> ALL = Collections.unmodifiableList(Arrays.<RequestHandler>asList(
            // pairing: POST /v1/mobiles/connect, POST /v1/mobiles/exit
            new ConnectHandler(),
            new ExitHandler(),
            // GET /v1/files/download?path=
            new DownloadHandler(),
            // POST /v1/files/upload
            new ReceiveFileHandler(),
            // POST /v1/messages/send
            new SendTextHandler(),
            // POST /v1/camera/open|switch|picture|flash|autofocus|quality
            new CameraHandler(),
            // GET /qr<QrHandler.urlSuffix()>, GET /qr/file?i=
            new QrHandler(),
            new QrShareHandler(),
            // GET /apk
            new ApkHandler()));

    private RequestHandlers() {
    }

    public static List<RequestHandler> all() {
        return ALL;
    }
}
