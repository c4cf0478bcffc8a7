/*
 * Takes a text message from the browser. The body must be a JSON object with a string "text",
 * which goes to ClipboardEvents; then MessageReceivedEvent names the linked device as stored in
 * ConnectionManager.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.message;

import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.ClipboardEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.event.MessageReceivedEvent;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * POST /v1/messages/send with body {"text": "..."}: the browser sends a text to the phone. It is
 * handed to ClipboardEvents (the app stores it as a message and copies it) and announced with
 * MessageReceivedEvent; 200 {}. A body without a "text" string gets 400.
 */
public class SendTextHandler implements RequestHandler {
    private static final String PATH = "/v1/messages/send";

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) {
        if (!HandlerSupport.matches(session, NanoHTTPD.Method.POST, PATH)) {
            return null;
        }
        String text;
        try {
            // An empty body fails JSON parsing and so gets the "Body must be" 400, not the
            // "Missing" one.
            Object value = new JSONObject(HandlerSupport.readTextBody(session)).opt("text");
            // instanceof rejects numbers, JSON null and a missing key: {"text": 5} gets 400, while
            // {"text": ""} passes as an empty message.
            if (!(value instanceof String)) {
                return HandlerSupport.text(Response.Status.BAD_REQUEST, "Missing \"text\"");
            }
            text = (String) value;
        } catch (IOException | JSONException e) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "Body must be {\"text\": \"...\"}");
        }
        ClipboardEvents.getEvent().notifySendText(text);
        // Raised after the clipboard hand-off, with the device name set when the browser
        // connected.
        MessageReceivedEvent.getTarget().notifyReceived(ConnectionManager.getInstance().getDeviceName());
        return HandlerSupport.json(Response.Status.OK, new JSONObject());
    }
}
