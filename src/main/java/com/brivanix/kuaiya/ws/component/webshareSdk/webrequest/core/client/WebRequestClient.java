/*
 * Passes a non-null context on to WebRequestHelper.init, which keeps its application context;
 * repeated calls just store that context again.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.client;

import android.content.Context;

import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.helper.WebRequestHelper;

/**
 * Entry point that readies the web-request layer before the app links to a browser or sends it
 * something; see WebRequestHelper.
 */
public final class WebRequestClient {

    private WebRequestClient() {
    }

    /** A null context is ignored. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        WebRequestHelper.INSTANCE.init(context);
    }
}
