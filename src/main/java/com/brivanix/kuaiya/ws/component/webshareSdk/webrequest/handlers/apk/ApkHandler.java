/*
 * Serves the app's own apk as a download to any GET of /apk or /apk/, under the file name that
 * StoragePaths gives. The file is sent through a TrackedFileStream whose close hook raises
 * ApkDownloadNotifier only when the stream reports that the whole file went out, so a transfer the
 * client cuts off raises nothing. Any other method or path gets null, which leaves the request to
 * another handler.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.apk;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.apk.ApkDownloadNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import java.io.File;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * GET /apk: the app's own apk, offered as "&lt;app name&gt;_v&lt;version&gt;.apk" (the page the
 * app-recommend screen points other phones to). Once the whole apk has been sent,
 * ApkDownloadNotifier announces the download.
 */
public class ApkHandler implements RequestHandler {
    private static final String PATH = "/apk";
    private static final String MIME_APK = "application/vnd.android.package-archive";

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        if (session.getMethod() != NanoHTTPD.Method.GET
                || !(PATH.equals(session.getUri()) || (PATH + "/").equals(session.getUri()))) {
            return null;
        }
        File apk = new File(AppInfo.getApkPath());
        // A missing apk and a directory at that path both give 404, never an empty download.
        if (!apk.isFile()) {
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Not Found");
        }
        HandlerSupport.TrackedFileStream data = new HandlerSupport.TrackedFileStream(apk) {
            @Override
            protected void onClosed(boolean complete) {
                // complete is false when the stream closed before the end of the file, so only
                // finished transfers count as downloads.
                if (complete) {
                    ApkDownloadNotifier.getInstance().notifyApkDownloaded();
                }
            }
        };
        return HandlerSupport.attachment(apk, StoragePaths.getInstance().getApkFileName(), MIME_APK, data);
    }
}
