/*
 * Counts received files per category in a private SharedPreferences file, plus a new-added
 * counter. start registers a listener that classifies each received file with FileCategory and
 * raises that category and new-added by one, then seeds all seven counters from the files already
 * in the inbox. A stored flag limits the seeding to one run across launches, and an in-memory flag
 * limits it to one attempt per process. Categories 1 to 7 map to image, audio, video, document,
 * zip, apk and other, and the seeding, keyFor and getColor all use this numbering.
 */
package com.brivanix.kuaiya.web.ui.useRecord.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.notify.FileEventSource;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.FileCategory;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;
import com.brivanix.kuaiya.ws.common.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class ReceiveFileStats {

    private static ReceiveFileStats instance;

    private final String prefName = "pref_name_receivefile";

    private final String keyImageNum = "pref_key_num_image";
    private final String keyAudioNum = "pref_key_num_audio";
    private final String keyVideoNum = "pref_key_num_video";
    private final String keyApkNum = "pref_key_num_apk";
    private final String keyDocumentNum = "pref_key_num_document";
    private final String keyZipNum = "pref_key_num_zip";
    private final String keyOtherNum = "pref_key_num_other";

    private final String keyNewAddedNum = "pref_key_inbox_new_added_num";

    /**
     * Weak cache of the preferences; getPrefs reopens the file when the reference has been
     * cleared.
     */
    private WeakReference<SharedPreferences> prefsRef;

    private boolean calculated;
    private EventBus observer;

    public ReceiveFileStats() {

    }

    public static ReceiveFileStats getInstance() {
        if (instance == null) {
            synchronized (ReceiveFileStats.class) {
                if (instance == null)
                    instance = new ReceiveFileStats();
            }
        }
        return instance;
    }

    /**
     * Registers the listener first, then runs the one-time seed from the inbox.
     */
    public void start() {
        registerListener();
        count();
    }

    public void count() {
        countOnce();
    }

    /**
     * Exceptions and Errors raised while unregistering are printed and swallowed.
     */
    public void release() {
        try {
            if (observer != null)
                observer.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void registerListener() {
        observer = new EventBus();
        // 监听收到任意一种文件
        observer.register(FileEventSource.getInstance(), new FileEventSource.FileEventListener() {
            @Override
            public void onFileReceived(File file) {
                // The category from FileCategory is turned into a key by keyFor, which covers
                // categories 1 to 7.
                addCount(FileCategory.categoryOf(file));
                // One received file adds one to its category and one to new-added.
                incrementNewAdded();
            }
        });
    }

    private SharedPreferences getPrefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            SharedPreferences prefs = ActivityHolder.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }

    // 依次统计各分类下的文件数
    private void countOnce() {
        // Set before the stored check, so later calls in the same process return at once.
        if (calculated)
            return; // 已经统计过了
        calculated = true;

        if (isCalculated())
            return; // 已经统计过了

        // The seed overwrites rather than adds: an inbox holding only 3 images and 2 APKs stores
        // image 3, apk 2 and 0 for the other five. All seven values go through one editor and one
        // commit, and the new-added counter is left unchanged.
        PrefsUtils.commit(getPrefs().edit()
                .putInt(keyImageNum, InboxManager.getInstance().countFiles(1))
                .putInt(keyAudioNum, InboxManager.getInstance().countFiles(2))
                .putInt(keyVideoNum, InboxManager.getInstance().countFiles(3))
                .putInt(keyApkNum, InboxManager.getInstance().countFiles(6))
                .putInt(keyDocumentNum, InboxManager.getInstance().countFiles(4))
                .putInt(keyZipNum, InboxManager.getInstance().countFiles(5))
                .putInt(keyOtherNum, InboxManager.getInstance().countFiles(7)));

        // Written after the counters, so if counting throws first the seed runs again on a later
        // launch.
        markCalculated();
    }

    private boolean isCalculated() {
        return getPrefs().getBoolean("pref_key_has_calculate_file_num", false);
    }

    private void markCalculated() {
        PrefsUtils.put(getPrefs(), "pref_key_has_calculate_file_num", true);
    }

    //////////////////////////////////////////////////////////////////
    // 文件统计
    ////////////////////////////////////////////////////////////////

    // 统计收到文件总数
    public int getTotalCount() {
        // Sum of all seven category counters: 3 images, 2 APKs and 1 other give 6.
        return getCount(1) + getCount(2) +
                getCount(3) + getCount(6) +
                getCount(4) + getCount(5) +
                getCount(7);
    }

    public int getCount(int type) {
        String key = keyFor(type);
        return getPrefs().getInt(key, 0);
    }

    // 增加当前对应种类的文件个数
    private void addCount(int type) {
        String key = keyFor(type);
        int num = getPrefs().getInt(key, 0);
        // Read-modify-write on the category key, so a stored 4 becomes 5.
        PrefsUtils.put(getPrefs(), key, num + 1);
    }

    private void incrementNewAdded() {
        int num = getNewAddedCount();
        PrefsUtils.put(getPrefs(), keyNewAddedNum, num + 1);
    }

    public int getNewAddedCount() {
        return getPrefs().getInt(keyNewAddedNum, 0);
    }

    /**
     * Resets only the new-added counter; the category totals stay.
     */
    public void clearNewAdded() {
        PrefsUtils.put(getPrefs(), keyNewAddedNum, 0);
    }

    //////////////////////////////////////////////////////////////////
    // 颜色
    ////////////////////////////////////////////////////////////////

    public int getColor(int type) {
        // Colour per category, in the same numbering as keyFor.
        int colorResId = 0;
        switch (type) {
            case 1:
                colorResId = R.color.piechart_image;
                break;
            case 2:
                colorResId = R.color.piechart_audio;
                break;
            case 3:
                colorResId = R.color.piechart_video;
                break;
            case 4:
                colorResId = R.color.piechart_document;
                break;
            case 5:
                colorResId = R.color.piechart_zip;
                break;
            case 6:
                colorResId = R.color.piechart_apk;
                break;
            case 7:
                colorResId = R.color.piechart_other;
                break;
        }

        return ResourcesUtil.getColor(colorResId);
    }

    /**
     * Category 4 maps to document and 6 to apk, matching the countFiles arguments used when
     * seeding.
     */
    private String keyFor(int type) {
        String key = "";
        switch (type) {
            case 1:
                key = keyImageNum;
                break;
            case 2:
                key = keyAudioNum;
                break;
            case 3:
                key = keyVideoNum;
                break;
            case 4:
                key = keyDocumentNum;
                break;
            case 5:
                key = keyZipNum;
                break;
            case 6:
                key = keyApkNum;
                break;
            case 7:
                key = keyOtherNum;
                break;
        }
        return key;
    }
}
