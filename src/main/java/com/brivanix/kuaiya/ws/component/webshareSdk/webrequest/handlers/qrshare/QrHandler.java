/*
 * Builds the QR-share HTML page on demand at /qr followed by a random token chosen once per
 * process. The token is fixed when the class loads, so the QR code's address must come from
 * urlSuffix, and it changes after every restart. The listing is read fresh from
 * ShareFileHandler.listFiles on each request, and every piece of user-visible text passes through
 * escapeHtml. Link i points at position i of that list, so the links rely on ShareFileHandler
 * resolving an index against the same list order.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import java.security.SecureRandom;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * GET /qr&lt;urlSuffix()&gt;: the QR-share page, listing the shared files (ShareFileHandler) with
 * links /qr/file?i=&lt;index&gt; to fetch them. The suffix is a random token chosen once per
 * process, so only a phone shown the QR code finds the page. With nothing shared the page says
 * so (404).
 */
public class QrHandler implements RequestHandler {
    private static final String PATH = "/qr";
    private static final String FILE_PATH = "/qr/file";
    /**
     * Set once during static initialisation; every request and every urlSuffix call see the same
     * value until the process ends.
     */
    private static final String SUFFIX = "/" + newToken();

    private static String newToken() {
        // 8 random bytes become 16 lowercase hex digits, two per byte with the high nibble first.
        // The & 0xf masks the sign that >> carries in, so byte -1 gives "ff" and 0x3a gives "3a".
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(16);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** What follows "/qr" in the page's address. */
    public static String urlSuffix() {
        return SUFFIX;
    }

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        String page = PATH + SUFFIX;
        // Only the exact page address, with or without a trailing slash, matches; /qr alone or a
        // wrong token falls through with null.
        if (session.getMethod() != NanoHTTPD.Method.GET || !(page.equals(uri) || (page + "/").equals(uri))) {
            return null;
        }
        List<ShareFileHandler.SharedFile> files = ShareFileHandler.listFiles();
        String title = HandlerSupport.escapeHtml(AppInfo.getAppName());
        StringBuilder html = new StringBuilder(1024);
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(title).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:0;padding:16px;color:#333}")
                .append("h1{font-size:20px}ul{list-style:none;padding:0}")
                .append("li{display:flex;align-items:center;justify-content:space-between;padding:12px 0;border-bottom:1px solid #eee}")
                .append(".name{word-break:break-all;margin-right:12px}.size{color:#888;font-size:12px}")
                .append("a{flex:none;color:#fff;background:#2196f3;padding:8px 14px;border-radius:4px;text-decoration:none}</style>")
                .append("</head><body><h1>").append(title).append("</h1>");
        if (files.isEmpty()) {
            html.append("<p>").append(HandlerSupport.escapeHtml(ResourcesUtil.getString(R.string.webshare_qr_page_empty)))
                    .append("</p></body></html>");
            // An empty share still gets a full page, but with status 404.
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_HTML, html.toString());
        }
        long total = 0;
        for (ShareFileHandler.SharedFile sharedFile : files) {
            // Sizes are read now rather than when shared; a file gone since then counts 0, as
            // File.length gives for a missing file.
            total += sharedFile.file.length();
        }
        // The format string receives the file count first and the formatted total second, in that
        // order.
        String summary = String.format(ResourcesUtil.getString(R.string.webshare_qr_page_summary),
                files.size(), FileUtils.formatSize(total));
        String download = HandlerSupport.escapeHtml(ResourcesUtil.getString(R.string.webshare_qr_page_download));
        html.append("<p>").append(HandlerSupport.escapeHtml(summary)).append("</p><ul>");
        for (int i = 0; i < files.size(); i++) {
            ShareFileHandler.SharedFile sharedFile = files.get(i);
            String name = HandlerSupport.escapeHtml(sharedFile.name);
            html.append("<li><div><div class=\"name\">").append(name).append("</div><div class=\"size\">")
                    .append(FileUtils.formatSize(sharedFile.file.length())).append("</div></div>")
                    .append("<a href=\"").append(FILE_PATH).append("?i=").append(i).append("\" download=\"")
                    .append(name).append("\">").append(download).append("</a></li>");
        }
        html.append("</ul></body></html>");
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML, html.toString());
        // no-cache makes a revisiting browser ask again and so see the current list.
        response.addHeader("Cache-Control", "no-cache");
        return response;
    }
}
