/*
 * Checks that a scanned QR text is a pairing URL and, on a TaskExecutor thread, posts a JSON
 * identity of the phone to it. The start and the outcome are reported on AuthEventManager. A
 * generation counter ties each request to the start that made it: startScan and stopScan both bump
 * it, and the worker checks it before notifying, so only the latest unstopped request reports. The
 * open connection is shared so that stopScan can cut it off.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.scan;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.auth.AuthEventManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Scan-to-authorize: the browser's page shows a QR code holding its pairing URL
 * (http[s]://host[:port]/v1/mobiles/scan?...). startScan posts the phone's identity to exactly that
 * URL and reports the outcome on AuthEventManager: 2xx authorized, 400/404/410 the code is unknown
 * or expired, anything else (or no answer) a failure.
 */
public class ScanManager {
    private static final String SCAN_PATH = "/v1/mobiles/scan";

    private static ScanManager instance;

    /** Bumped by every start and stop, so a cancelled request reports nothing. */
    private int generation;
    /**
     * The running request's connection, guarded by this lock. It is set only while its generation
     * is current and is cleared by stopScan or by the worker, whichever comes first.
     */
    private HttpURLConnection connection;

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /** Whether a scanned text is a pairing code of the web page (an http(s) URL on the scan path). */
    public boolean isScanPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String path = uri.getPath();
        // endsWith lets a prefix pass, as in /api/v1/mobiles/scan, while a trailing slash fails;
        // the query is never examined.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost())
                && path != null && path.endsWith(SCAN_PATH);
    }

    /** Connects to the pairing URL read from the QR code, on a background thread. */
    public void startScan(final String location) {
        final int current;
        synchronized (this) {
            // A new start makes any earlier request stale, so only this one reports.
            current = ++generation;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                authorize(current, location);
            }
        });
    }

    /** Abandons the running request; its outcome is not reported. */
    public void stopScan() {
        HttpURLConnection running;
        synchronized (this) {
            generation++;
            running = connection;
            connection = null;
        }
        if (running != null) {
            // Disconnected outside the lock; the worker's blocking call then fails, and its
            // generation check keeps it silent.
            running.disconnect();
        }
    }

    private void authorize(int current, String location) {
        if (!isCurrent(current)) {
            return;
        }
        AuthEventManager.getInstance().notifyAuthStart();
        // Tested on the worker after notifyAuthStart, so an invalid text still produces a start
        // event followed by a QR-invalid one.
        if (!isScanPath(location)) {
            if (isCurrent(current)) {
                AuthEventManager.getInstance().notifyQrcodeInvalid();
            }
            return;
        }
        // Stays -1 when connecting, writing or reading fails, and the status test below reports
        // that as an auth failure.
        int status = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(location.trim()).openConnection();
            synchronized (this) {
                // Checked under the lock stopScan uses. If a stop came first, this returns and the
                // finally disconnects conn; if the stop comes later, it finds conn and disconnects
                // it.
                if (current != generation) {
                    return;
                }
                connection = conn;
            }
            // Ten seconds to connect and fifteen to read limit how long an unreachable page keeps
            // the worker busy.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = identity().toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            status = conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            synchronized (this) {
                // Cleared only if it is still this request's connection, so a newer request's
                // connection is left alone.
                if (connection == conn) {
                    connection = null;
                }
            }
        }
        if (!isCurrent(current)) {
            return;
        }
        if (status >= 200 && status < 300) {
            AuthEventManager.getInstance().notifyAuthSuccess();
        } else if (status == 400 || status == 404 || status == 410) {
            AuthEventManager.getInstance().notifyQrcodeInvalid();
        } else {
            AuthEventManager.getInstance().notifyAuthFail();
        }
    }

    private synchronized boolean isCurrent(int current) {
        return current == generation;
    }

    private static JSONObject identity() throws Exception {
        JSONObject json = new JSONObject();
        json.put("device", Build.MODEL);
        json.put("brand", Build.MANUFACTURER);
        json.put("os", "Android " + Build.VERSION.RELEASE);
        json.put("ip", ConnectionManager.getInstance().getLocalIp());
        return json;
    }
}
