/*
 * A plain holder with public fields that HttpHelper fills and callers read directly; it has no
 * behaviour.
 */
package com.brivanix.kuaiya.ws.component.http;

import cz.msebera.android.httpclient.Header;

/**
 * What HttpHelper read from one response. When reading the body failed, exception holds the
 * failure and body stays null; status and headers are set either way.
 */
public class HttpResponse {
    public int statusCode;
    public Header[] headers;
    public String body;
    public Exception exception;
}
