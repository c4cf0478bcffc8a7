package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core;

import fi.iki.elonen.NanoHTTPD;

/**
 * One group of the web-share server's HTTP requests. The server asks each registered handler in
 * turn and answers with the first response that is not null.
 */
public interface RequestHandler {

    /**
     * @return the response, or null when the request is not this handler's
     */
    NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) throws Exception;
}
