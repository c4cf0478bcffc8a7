/*
 * Tracks which storage volume the app has document-tree access to, identified by the volume uuid
 * from the system folder picker. The accepted uuid is cached in a lazily created singleton and
 * persisted in the DmSettingPref preferences. Callers check files with needsAuthorization or
 * anyNeedsAuthorization and open the picker with requestTreeAccess. They then pass the returned
 * result to onTreeAccessResult, which saves the uuid and reports the outcome through a Callback.
 */
package com.brivanix.kuaiya.ws.component.file.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.documentfile.DocumentPathHelper;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.storage.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 5.x以上环境中的外存权限认证
 */
public class SdCardAuth {

    private static SdCardAuth instance;

    /**
     * Creates the single instance on first use and locks only while the instance is still null.
     */
    public static SdCardAuth getInstance() {
        if (instance == null) {
            synchronized (SdCardAuth.class) {
                if (instance == null) {
                    instance = new SdCardAuth();
                }
            }
        }
        return instance;
    }

    private SdCardAuth() {
    }

    /**
     * Held weakly. getPrefs fetches the preferences from the context again whenever the reference
     * is empty.
     */
    private WeakReference<SharedPreferences> prefsRef;

    private SharedPreferences getPrefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            SharedPreferences prefs = AppContext.getInstance().getContext().getSharedPreferences("DmSettingPref", Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }

    private String sdcardUuid;

    private String getSdcardUuid() {
        // Read from preferences once and then served from memory. setSdcardUuid updates both the
        // memory copy and the stored copy.
        if (sdcardUuid == null) {
            sdcardUuid = getPrefs().getString("pref_key_auth_sdcard_uuid", "");
        }
        return sdcardUuid;
    }

    private void setSdcardUuid(String uuid) {
        sdcardUuid = uuid;
        PrefsUtils.putString(getPrefs() , "pref_key_auth_sdcard_uuid" , uuid);
    }

    public static boolean needsAuthorizationForPrimary() {
        try {
            // Checks the first entry of the storage path list. An empty list or any other
            // exception makes the answer false.
            String primary = (String) StorageUtils.getInstance().getStoragePaths().get(0);
            return needsAuthorization(new File(primary));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean needsAuthorization(File file) {
        if (file == null) {
            return false;
        }
        try {
            // Returns false when document paths are unsupported, the file is null, its path maps
            // to no known volume, or the lookup throws. It returns true only when the volume's
            // uuid differs from the stored one.
            if (DocumentPathHelper.supported) {
                DocumentPathHelper pathInfo = DocumentPathHelper.fromPath(file.getAbsolutePath());
                if (pathInfo != null) {
                    String sdcardUuid = SdCardAuth.getInstance().getSdcardUuid();
                    return !pathInfo.uuid.equals(sdcardUuid);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean anyNeedsAuthorization(ArrayList<File> files) {
        try {
            if (DocumentPathHelper.supported) {
                // The stored uuid is read once for the whole list. Null entries are skipped, and
                // the first file on a different volume returns true.
                String sdcardUuid = SdCardAuth.getInstance().getSdcardUuid();
                for (File file : files) {
                    if (file != null) {
                        DocumentPathHelper pathInfo = DocumentPathHelper.fromPath(file.getAbsolutePath());
                        if (pathInfo != null && !pathInfo.uuid.equals(sdcardUuid)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void requestTreeAccess(Activity activity) {
        try {
            PackageManager pm = ActivityManagers.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The picker is launched with request code 2, and only if some activity handles
            // ACTION_OPEN_DOCUMENT_TREE. The resulting activity result should be passed to
            // onTreeAccessResult.
            if (resolveInfos.size() > 0) {
                activity.startActivityForResult(intent , 2);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public static void clearSdcardUuid() {
        // Overwrites both the cached uuid and the stored uuid with an empty value.
        SdCardAuth.getInstance().setSdcardUuid("");
    }

    @TargetApi(21)
    public static void onTreeAccessResult(int resultCode, Intent retIntent, Callback callback) {
        if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri treeUri = retIntent.getData();
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            String[] pathArray = docId.split(":");
            // Accepts only the root of a known volume. For a tree id of X:, split drops the
            // trailing empty part and gives [X], which is accepted if findByUuid knows X. A tree
            // id of X:DCIM gives [X, DCIM] and is denied.
            if (pathArray.length != 0 && (pathArray.length <= 0 || DocumentPathHelper.findByUuid(pathArray[0]) != null) && (pathArray.length < 2 || TextUtils.isEmpty(pathArray[1]))) {
                // Takes a persistable read and write grant so that access survives restarts, then
                // saves the uuid.
                AppContext.getInstance().getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                SdCardAuth.getInstance().setSdcardUuid(pathArray[0]);
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }
        // onFinished runs on every call. When the picker is cancelled or the API level is below
        // 21, it runs without onGranted or onDenied.
        if (callback != null) {
            callback.onFinished();
        }
    }

    public interface Callback {
        void onGranted();
        void onDenied();
        void onFinished();
    }
}
