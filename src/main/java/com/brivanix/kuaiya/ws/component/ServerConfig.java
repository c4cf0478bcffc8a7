/*
 * Looks up the product server's base URL on every call: the system property first, then the string
 * resource, trimmed either way.
 */
package com.brivanix.kuaiya.ws.component;

import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

/**
 * Address of the product server (feedback, update check). It is a setting, never a fixed host:
 * the string resource product_server_url (http://127.0.0.1, this machine, unless a build changes
 * it), which the system property "kuaiya.product.server" overrides when set, e.g. by a test that
 * runs its own server.
 */
public class ServerConfig {

    private static final String PROPERTY_PRODUCT_SERVER = "kuaiya.product.server";

    /**
     * The server's base URL with its scheme, e.g. "http://127.0.0.1" or "http://10.0.2.2:8080".
     */
    public static String getProductIp() {
        String url = System.getProperty(PROPERTY_PRODUCT_SERVER);
        // Both an unset (null) and an empty property fall back to the resource; since the property
        // is read each time, setting it later takes effect on the next call.
        if (TextUtils.isEmpty(url)) {
            url = ResourcesUtil.getString(R.string.product_server_url);
        }
        return url.trim();
    }
}
