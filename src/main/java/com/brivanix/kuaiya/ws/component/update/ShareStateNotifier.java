/*
 * Caches the product server's answer about the newest version, and the share link, in private
 * preferences, and derives badge states from them. checkUpdate() queues runCheck() on
 * TaskExecutor; runCheck raises UpdateEventObservable events, fetches and parses the answer, and
 * writes every field in one editor apply. getUpdateInfo(), hasNewNotice() and shouldShowBadge()
 * read only those preferences. They compare the stored version code with the installed one and
 * with the seen code, which setState() and checks by hand write. startUpdate() turns stored info
 * into a browser or store page.
 */
package com.brivanix.kuaiya.ws.component.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.BrowserUtils;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.http.HttpHelper;
import com.brivanix.kuaiya.ws.component.http.HttpResponse;
import com.brivanix.kuaiya.ws.component.http.RetrofitProvider;
import com.brivanix.kuaiya.ws.component.share.ShareLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the product server last said about this app: the newest version (update info) and the
 * link to share the app with. Both are fetched by {@link #checkUpdate(boolean)} from the server
 * set in ServerConfig and kept in preferences, so they are known offline.
 * <p>
 * Server contract: GET {server}/update?package=&lt;package&gt;&amp;versionCode=&lt;installed&gt;
 * answers a JSON object {"versionCode": int, "versionName": "...", "description": "...",
 * "downloadUrl": "...", "shareUrl": "..."} (downloadUrl and shareUrl may be absent).
 */
public class ShareStateNotifier {
    /**
     * The update_* keys and share_url are always written together by runCheck, so the presence of
     * update_version_code means the others were stored too.
     */
    private static final String PREFS_NAME = "share_state";
    private static final String KEY_VERSION_CODE = "update_version_code";
    private static final String KEY_VERSION_NAME = "update_version_name";
    private static final String KEY_DESCRIPTION = "update_description";
    private static final String KEY_DOWNLOAD_URL = "update_download_url";
    private static final String KEY_SHARE_URL = "share_url";
    /** Version code of the newest version the user has already been told about. */
    private static final String KEY_SEEN_VERSION_CODE = "seen_version_code";

    /**
     * Created lazily by getInstance() and never cleared in this class.
     */
    private static ShareStateNotifier instance;

    private final SharedPreferences prefs;

    private ShareStateNotifier() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ShareStateNotifier getInstance() {
        if (instance == null) {
            instance = new ShareStateNotifier();
        }
        return instance;
    }

    /**
     * The update info of the last successful check; null when no check has succeeded yet. It may
     * describe the installed version or an older one: callers compare versionCode.
     */
    public UpdateInfo getUpdateInfo() {
        // When the version code key is absent, no readable answer has ever been stored.
        if (!prefs.contains(KEY_VERSION_CODE)) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.versionCode = prefs.getInt(KEY_VERSION_CODE, 0);
        info.versionName = prefs.getString(KEY_VERSION_NAME, "");
        info.description = prefs.getString(KEY_DESCRIPTION, "");
        info.downloadUrl = prefs.getString(KEY_DOWNLOAD_URL, "");
        return info;
    }

    /**
     * The share link the server named at the last check; "" when it named none.
     */
    public String getShareUrl() {
        return prefs.getString(KEY_SHARE_URL, "");
    }

    /**
     * True while a newer version is known that the user has not been told about yet (the "more"
     * badge). It clears when the user checks for updates by hand.
     */
    public boolean hasNewNotice() {
        UpdateInfo info = getUpdateInfo();
        // isNewer is checked first and returns false for null info, so info.versionCode is never
        // read on null. Example: installed 10 and stored 12 give true with seen 11 and false with
        // seen 12; a missing seen key counts as 0.
        return isNewer(info) && info.versionCode > prefs.getInt(KEY_SEEN_VERSION_CODE, 0);
    }

    /**
     * True while a newer version than the installed one is known (the badge of the "about" row),
     * until it is installed.
     */
    public boolean shouldShowBadge() {
        return isNewer(getUpdateInfo());
    }

    /**
     * Sets whether the known newer version counts as seen. true marks the current update info as
     * told; false (home, when the app starts) makes it a new notice again and refreshes the update
     * info and share link with a silent check in the background.
     */
    public static void setState(boolean seen) {
        ShareStateNotifier notifier = getInstance();
        if (seen) {
            UpdateInfo info = notifier.getUpdateInfo();
            // With no stored info, 0 is written, so any later newer version counts as unseen.
            notifier.prefs.edit().putInt(KEY_SEEN_VERSION_CODE, info != null ? info.versionCode : 0).apply();
        } else {
            // The seen code is cleared before the check is queued, so a stored newer version shows
            // as a new notice even if the check fails.
            notifier.prefs.edit().remove(KEY_SEEN_VERSION_CODE).apply();
            checkUpdate(false);
        }
    }

    /**
     * Asks the server for the newest version on a background thread and reports the steps to
     * UpdateEventObservable's listeners: onChecking, then onNetworkError when the server cannot
     * be reached, or onResult with the answer (null when it cannot be read). A readable answer is
     * stored; a check by hand (byUser) also marks it as seen.
     */
    public static void checkUpdate(final boolean byUser) {
        // Runs off the calling thread, so listeners hear every event on a TaskExecutor thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getInstance().runCheck(byUser);
            }
        });
    }

    /**
     * Opens the download page of the version, or this app's page in the app store when the server
     * named none. Returns whether a page was opened; when not, showError shows a toast.
     */
    public static boolean startUpdate(UpdateInfo info, boolean showError) {
        if (info == null) {
            return false;
        }
        String url = info.downloadUrl;
        if (TextUtils.isEmpty(url)) {
            url = ShareLinkUtils.getSecondaryShareLink(AppInfo.getPackageName());
        }
        boolean started = BrowserUtils.openUrl(url);
        if (!started && showError) {
            ToastUtil.show(R.string.update_open_failed);
        }
        return started;
    }

    private void runCheck(boolean byUser) {
        UpdateEventObservable events = UpdateEventObservable.getInstance();
        // onChecking always comes first, even without a network. The check then ends with exactly
        // one of onNetworkError or onResult.
        events.notifyChecking();
        if (!NetworkHelper.isConnected()) {
            events.notifyNetworkError();
            return;
        }
        HttpResponse response;
        try {
            // Both a thrown exception and an exception recorded in the response are treated as an
            // unreachable server.
            response = HttpHelper.get(buildCheckUrl(), null);
        } catch (Exception e) {
            e.printStackTrace();
            events.notifyNetworkError();
            return;
        }
        if (response.exception != null) {
            events.notifyNetworkError();
            return;
        }
        // A status other than 200, an empty body, invalid JSON, or JSON without versionCode gives
        // a null answer. Then nothing is stored and onResult(null) is sent.
        JSONObject answer = response.statusCode == 200 ? parse(response.body) : null;
        UpdateInfo info = null;
        if (answer != null) {
            info = new UpdateInfo();
            // optInt and optString give 0 or "" for absent or mistyped fields. A missing
            // downloadUrl is therefore stored as "", and startUpdate later uses the store link.
            info.versionCode = answer.optInt("versionCode");
            info.versionName = answer.optString("versionName", "");
            info.description = answer.optString("description", "");
            info.downloadUrl = answer.optString("downloadUrl", "");
            SharedPreferences.Editor editor = prefs.edit()
                    .putInt(KEY_VERSION_CODE, info.versionCode)
                    .putString(KEY_VERSION_NAME, info.versionName)
                    .putString(KEY_DESCRIPTION, info.description)
                    .putString(KEY_DOWNLOAD_URL, info.downloadUrl)
                    .putString(KEY_SHARE_URL, answer.optString("shareUrl", ""));
            // A check by hand marks this version as seen in the same write. That clears
            // hasNewNotice() but leaves shouldShowBadge() as it is.
            if (byUser) {
                editor.putInt(KEY_SEEN_VERSION_CODE, info.versionCode);
            }
            editor.apply();
        }
        events.notifyResult(info);
    }

    private String buildCheckUrl() {
        // The query carries the package name and the installed version code, appended with
        // encoding by Uri.Builder.
        return Uri.parse(RetrofitProvider.INSTANCE.getBaseUrl() + "update").buildUpon()
                .appendQueryParameter("package", AppInfo.getPackageName())
                .appendQueryParameter("versionCode", String.valueOf(AppInfo.getVersionCode()))
                .build().toString();
    }

    /** The body as a JSON object holding a versionCode; null when it is not one. */
    private static JSONObject parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            return json.has("versionCode") ? json : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNewer(UpdateInfo info) {
        // Compares with the installed version code, so info equal to or older than the running app
        // never counts as newer.
        return info != null && info.versionCode > AppInfo.getVersionCode();
    }
}
