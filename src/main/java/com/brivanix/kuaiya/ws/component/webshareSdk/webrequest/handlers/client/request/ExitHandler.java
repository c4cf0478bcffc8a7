/*
 * Ends the link when the browser posts /v1/mobiles/exit. The body is drained, then notifyExit and
 * notifyPairingEvent fire in that order, and the answer is always 200 with an empty JSON object.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request;

import com.brivanix.kuaiya.ws.component.webshareSdk.core.pairing.PairingEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * POST /v1/mobiles/exit: the linked browser pressed exit (the server lets only the linked browser
 * reach /v1/ requests). Raises PairingEvents exit, then the pairing event that ends the link.
 */
public class ExitHandler implements RequestHandler {
    public static final String PATH = "/v1/mobiles/exit";

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) {
        if (session.getMethod() != NanoHTTPD.Method.POST || !PATH.equals(session.getUri())) {
            return null;
        }
        // Uses ConnectHandler's drain, which swallows parse errors, so a bad body still exits.
        ConnectHandler.readBody(session);
        PairingEvents.getInstance().notifyExit();
        PairingEvents.getInstance().notifyPairingEvent();
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
    }
}
