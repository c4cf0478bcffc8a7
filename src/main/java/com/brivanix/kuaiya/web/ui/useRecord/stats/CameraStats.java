/*
 * Keeps persistent counters for the remote camera feature: times opened, photos taken and GIFs
 * created, plus a new-added counter that each update raises by one. start registers event
 * listeners that raise the counters as things happen, then seeds them from the photos and GIFs
 * already on the device. All values live in one private SharedPreferences file, and a stored flag
 * limits the seeding to one run across launches.
 */
package com.brivanix.kuaiya.web.ui.useRecord.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.camera.CameraActivity;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.gif_generator.event.GifEventSource;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;
import com.brivanix.kuaiya.ws.common.event.EventBus;

import java.lang.ref.WeakReference;

public class CameraStats {

    private static CameraStats instance;

    private final String prefName = "pref_name_remote_camera";
    private final String keyOpenNum = "pref_key_open_num";
    private final String keyTakenNum = "pref_key_taken_num";
    private final String keyCreateGifNum = "pref_key_create_gif_num";
    private final String keyNewAddedNum = "pref_key_camera_new_added_num";
    private final String keyHasCalculated = "pref_key_has_calculate_num";

    /**
     * Weak reference, so getPrefs reopens the preferences file whenever the referent has been
     * cleared.
     */
    private WeakReference<SharedPreferences> prefsRef;

    private boolean calculated;
    private EventBus observer;

    public CameraStats() {

    }

    public static CameraStats getInstance() {
        if (instance == null) {
            synchronized (CameraStats.class) {
                if (instance == null)
                    instance = new CameraStats();
            }
        }
        return instance;
    }

    /**
     * Registers the listeners and then seeds the counters from existing media; UseRecordManager
     * calls it at most once per process.
     */
    public void start() {
        registerListener();
        count();
    }

    public void count() {
        countOnce();
    }

    /**
     * Exceptions and Errors raised while unregistering are printed and swallowed, so release does
     * not throw from here.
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
        // 监听进入远程拍照
        observer.register(CameraEvents.getEvent(), new CameraEvents.CameraListener() {
            @Override
            public void onCameraOpened(boolean isLinked) {
                // Each opening counts as one, whether or not a device is linked.
                incrementOpenNum();
            }

            @Override
            public void onPhotoTaken(int linkSource, String errMsg) {
                // Each photo-taken event adds one, whatever the link source or error message.
                addTakenCount(1);
            }
        });
        // 监听自拍杆生成GIF
        observer.register(GifEventSource.getInstance(), new GifEventSource.GifEventListener() {
            @Override
            public void onGifCreated() {
                addGifCount(1);
            }
        });
    }

    private SharedPreferences getPrefs() {
        // A null or cleared reference triggers a fresh lookup through the SDK's application.
        if (prefsRef == null || prefsRef.get() == null) {
            SharedPreferences prefs = WebShareSdk.getInstance().getApplication().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }

    // 依次统计自拍杆中的数据
    private void countOnce() {
        if (calculated)
            return; // 已经统计过了
        // Set before the stored check, so later calls in the same process return without reading
        // preferences.
        calculated = true;

        // The stored flag means existing media is added only once across launches.
        if (isCalculated())
            return; // 已经统计过了

        int takenNum = CameraActivity.getRemotePhotoCount();
        int gifNum = GifActivity.getGifCount();

        // Existing photos count as one opening. For example, 5 photos and 2 GIFs give open 1,
        // taken 5, gif 2 and new-added +3. With no photos and no GIFs nothing is added.
        if(takenNum > 0) {
            incrementOpenNum();         // 统计当前进入拍照的次数
            addTakenCount(takenNum);
        }
        if (gifNum > 0)
            addGifCount(gifNum);
        // Written after the counters, so an exception before this point leaves the stored flag
        // unset and the seeding runs again on the next launch.
        markCalculated();
    }

    private boolean isCalculated() {
        return getPrefs().getBoolean(keyHasCalculated, false);
    }

    private void markCalculated() {
        PrefsUtils.put(getPrefs(), keyHasCalculated, true);
    }

    //////////////////////////////////////////////////////////////////
    // 自拍杆统计
    ////////////////////////////////////////////////////////////////

    private void incrementOpenNum() {
        // Read-modify-write on the stored value: an open count of 4 becomes 5, and the new-added
        // count also rises by one.
        int num = getOpenCount();
        PrefsUtils.put(getPrefs(), keyOpenNum, num + 1);
        incrementNewAdded();
    }

    public int getOpenCount() {
        return getPrefs().getInt(keyOpenNum, 0);
    }

    /**
     * New-added rises by one per call, not per item: adding 5 photos raises taken by 5 but
     * new-added by 1.
     */
    private void addTakenCount(int count) {
        int num = getTakenCount();
        PrefsUtils.put(getPrefs(), keyTakenNum, num + count);
        incrementNewAdded();
    }

    public int getTakenCount() {
        return getPrefs().getInt(keyTakenNum, 0);
    }

    private void addGifCount(int count) {
        int num = getGifCount();
        PrefsUtils.put(getPrefs(), keyCreateGifNum, num + count);
        incrementNewAdded();
    }

    /**
     * Reads never write; a missing key reads as 0.
     */
    public int getGifCount() {
        return getPrefs().getInt(keyCreateGifNum, 0);
    }

    private void incrementNewAdded() {
        int num = getNewAddedCount();
        PrefsUtils.put(getPrefs(), keyNewAddedNum, num + 1);
    }

    public int getNewAddedCount() {
        return getPrefs().getInt(keyNewAddedNum, 0);
    }

    /**
     * Resets only the new-added counter; the open, taken and GIF totals stay.
     */
    public void clearNewAdded() {
        PrefsUtils.put(getPrefs(), keyNewAddedNum, 0);
    }

    //////////////////////////////////////////////////////////////////
    // 颜色
    ////////////////////////////////////////////////////////////////

    public int getOpenColor() {
        // Colours are looked up from resources on every call, one per pie-chart slice.
        return ResourcesUtil.getColor(R.color.piechart_camera_open);
    }

    public int getTakenColor() {
        return ResourcesUtil.getColor(R.color.piechart_camera_taken);
    }

    public int getGifColor() {
        return ResourcesUtil.getColor(R.color.piechart_camera_gif);
    }

}
