// Stand-in for the maker's product server (ServerConfig.getProductIp, string product_server_url or
// the system property kuaiya.product.server), which cannot be had; written from the app's calls:
// FeedbackService's upload and ShareStateNotifier's update check. It listens on 127.0.0.1:
// - POST /feedback with a JSON list: each feedback is appended as one JSON line to feedback.json in
//   its data folder; 200 {}. A body that is not a JSON list: 400.
// - GET /update?package=: from the releases file (releases.json beside this file: per package a
//   "shareUrl" and a list of "releases", each with versionCode, versionName, description and
//   downloadUrl), the package's release with the highest versionCode plus its shareUrl. An unknown
//   package: 404.
package com.brivanix.kuaiya.productserver;

import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

public class ProductServer extends NanoHTTPD {
    private final File releases;
    private final File feedbacks;

    /** Port 0 takes a free port; the data folder receives feedback.json. */
    public ProductServer(int port, File releases, File dataFolder) {
        super("127.0.0.1", port);
        this.releases = releases;
        this.feedbacks = new File(dataFolder, "feedback.json");
    }

    /** The address to set as kuaiya.product.server, once started. */
    public String getUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (HandlerSupport.matches(session, Method.POST, "/feedback")) {
                return feedback(session);
            }
            if (HandlerSupport.matches(session, Method.GET, "/update")) {
                return update(HandlerSupport.param(session, "package"));
            }
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Not found");
        } catch (IOException | JSONException e) {
            return HandlerSupport.text(Response.Status.INTERNAL_ERROR, e.toString());
        }
    }

    private Response feedback(IHTTPSession session) throws IOException {
        JSONArray list;
        try {
            list = new JSONArray(HandlerSupport.readTextBody(session));
        } catch (JSONException e) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "Body must be a JSON list of feedback");
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            lines.append(list.opt(i)).append('\n');
        }
        synchronized (this) {
            feedbacks.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(feedbacks, true)) {
                out.write(lines.toString().getBytes("UTF-8"));
            }
        }
        return HandlerSupport.json(Response.Status.OK, new JSONObject());
    }

    private Response update(String packageName) throws IOException, JSONException {
        JSONObject app = new JSONObject(new String(Files.readAllBytes(releases.toPath()), "UTF-8"))
                .optJSONObject(packageName == null ? "" : packageName);
        JSONArray list = app == null ? null : app.optJSONArray("releases");
        JSONObject newest = null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject release = list.getJSONObject(i);
            if (newest == null || release.getInt("versionCode") > newest.getInt("versionCode")) {
                newest = release;
            }
        }
        if (newest == null) {
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Unknown package: " + packageName);
        }
        return HandlerSupport.json(Response.Status.OK, newest.putOpt("shareUrl", app.opt("shareUrl")));
    }
}
