/*
 * Describes the browser behind a request by matching substrings of its User-Agent once, in the
 * constructor. The fields are final, so a value never changes after construction. toString turns
 * them into the label that ConnectHandler also compares to decide whether a returning browser is
 * the linked one.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request;

import android.text.TextUtils;

/**
 * The browser behind a connect / authorization request: its address and the browser and
 * operating system read from its User-Agent header. The server builds one per request and hands
 * it to ConnectionManager.setRequestHandler and to the auth / connection listeners.
 */
public class WebRequestHandler {

    /** Address of the browser's device. */
    public final String ip;
    /** Browser name ("Chrome", "Firefox", ...), null when the User-Agent does not tell. */
    public final String browser;
    /** Operating system name ("Windows", "macOS", "Android", ...), null when unknown. */
    public final String os;

    /**
     * ip is kept as given. A null or empty User-Agent leaves both browser and os null, so toString
     * falls back to the address.
     */
    public WebRequestHandler(String ip, String userAgent) {
        this.ip = ip;
        this.browser = browserOf(userAgent);
        this.os = osOf(userAgent);
    }

    /**
     * Human description of the device shown in the auth dialog and on the link screen, for
     * example "Chrome (Windows)". Without browser and OS it is the address; without any of them
     * it is the default object text (contains '@'), which ConnectionManager treats as "no device
     * description".
     */
    @Override
    public String toString() {
        if (browser != null && os != null) {
            return browser + " (" + os + ")";
        }
        if (browser != null) {
            return browser;
        }
        if (os != null) {
            return os;
        }
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        return super.toString();
    }

    private static String browserOf(String ua) {
        if (TextUtils.isEmpty(ua)) {
            return null;
        }
        // Order matters: Edge and Opera also name Chrome, Chrome also names Safari.
        if (ua.contains("Edg/") || ua.contains("Edge/") || ua.contains("EdgA/") || ua.contains("EdgiOS/")) {
            return "Edge";
        }
        if (ua.contains("OPR/") || ua.contains("Opera")) {
            return "Opera";
        }
        if (ua.contains("UCBrowser/")) {
            return "UC Browser";
        }
        if (ua.contains("SamsungBrowser/")) {
            return "Samsung Internet";
        }
        if (ua.contains("Firefox/") || ua.contains("FxiOS/")) {
            return "Firefox";
        }
        if (ua.contains("Chrome/") || ua.contains("CriOS/") || ua.contains("Chromium/")) {
            return "Chrome";
        }
        if (ua.contains("Safari/")) {
            return "Safari";
        }
        if (ua.contains("MSIE ") || ua.contains("Trident/")) {
            return "Internet Explorer";
        }
        return null;
    }

    private static String osOf(String ua) {
        if (TextUtils.isEmpty(ua)) {
            return null;
        }
        // Order matters here too. Windows is tested first, iPhone agents carry "like Mac OS X" so
        // iOS comes before macOS, and Android agents carry "Linux" so Android comes before Linux:
        // "(Linux; Android 13)" gives Android.
        if (ua.contains("Windows")) {
            return "Windows";
        }
        if (ua.contains("iPhone") || ua.contains("iPad") || ua.contains("iPod")) {
            return "iOS";
        }
        if (ua.contains("Mac OS X") || ua.contains("Macintosh")) {
            return "macOS";
        }
        if (ua.contains("Android")) {
            return "Android";
        }
        // Chrome OS agents read "X11; CrOS", so this test must come before the Linux/X11 one.
        if (ua.contains("CrOS")) {
            return "Chrome OS";
        }
        if (ua.contains("Linux") || ua.contains("X11")) {
            return "Linux";
        }
        return null;
    }
}
