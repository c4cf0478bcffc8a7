/*
 * Process-wide holder for the app's settings, stored in the private SharedPreferences file
 * "DmSettingPref" taken from ActivityHolder's context. Four values are read once when the
 * singleton is built and are then served from fields; their setters update the field and the file
 * together. The other settings are read from the file on every call. The EEA flag is also passed
 * to the ads consent library's debug geography each time it is set.
 */
package com.brivanix.kuaiya.web.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import java.lang.ref.WeakReference;

public class SettingPreferences {
    private static SettingPreferences instance;

    private static final int DEFAULT_IMAGE_GRID_NUM = 4;

    /**
     * Only a weak reference to the preferences is kept, so getPreferences fetches them again from
     * the context whenever the reference has been cleared.
     */
    private WeakReference<SharedPreferences> preferencesRef;

    private boolean linkShakeToLink;
    private boolean linkFirstShakeTip;
    private boolean remoteCameraHasNewPhoto;
    private int imageGridNum;

    /**
     * Reads the cached settings once, using defaults when a key is absent: shake-to-link on,
     * first-shake tip not shown, no new remote-camera photo and a grid of 4.
     */
    private SettingPreferences() {
        linkShakeToLink = getPreferences().getBoolean("pref_key_link_shake_to_link", true);
        linkFirstShakeTip = getPreferences().getBoolean("pref_key_link_first_shake_tip", false);
        remoteCameraHasNewPhoto = getPreferences().getBoolean("pref_key_remote_camera_has_new_photo", false);
        imageGridNum = getPreferences().getInt("pref_key_imagegrid_num", DEFAULT_IMAGE_GRID_NUM);
    }

    public static SettingPreferences getInstance() {
        if (instance == null) {
            // The null check is repeated inside the class lock so that a thread which waited on
            // the lock does not build a second instance.
            synchronized (SettingPreferences.class) {
                if (instance == null) {
                    instance = new SettingPreferences();
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        if (preferencesRef == null || preferencesRef.get() == null) {
            SharedPreferences preferences = ActivityHolder.getContext().getSharedPreferences("DmSettingPref", Context.MODE_PRIVATE);
            preferencesRef = new WeakReference<>(preferences);
        }
        return preferencesRef.get();
    }

    public int getSendCleanFilterSize() {
        // Read from the file on each call; when unset, the default is 50 * 1024 * 1024 =
        // 52,428,800.
        return getPreferences().getInt("pref_key_send_clean_filter_size", 50 * 1024 * 1024);
    }

    public void setSendCleanFilterSize(int size) {
        PrefsUtils.put(getPreferences(), "pref_key_send_clean_filter_size", size);
    }

    public boolean hasNewRemoteCameraPhoto() {
        return remoteCameraHasNewPhoto;
    }

    public void setRemoteCameraHasNewPhoto(boolean hasNewPhoto) {
        // Skips the write when the value is unchanged, so repeated calls with the same flag do not
        // touch the file.
        if (remoteCameraHasNewPhoto == hasNewPhoto) {
            return;
        }

        remoteCameraHasNewPhoto = hasNewPhoto;
        PrefsUtils.put(getPreferences(), "pref_key_remote_camera_has_new_photo", hasNewPhoto);
    }

    public boolean isLinkShakeToLink() {
        return linkShakeToLink;
    }

    public void setLinkShakeToLink(boolean shakeToLink) {
        // Unlike the guarded setters, this one writes on every call, even when the value is the
        // same.
        linkShakeToLink = shakeToLink;
        PrefsUtils.put(getPreferences(), "pref_key_link_shake_to_link", shakeToLink);
    }

    public boolean isLinkFirstShakeTipShown() {
        return linkFirstShakeTip;
    }

    public void markLinkFirstShakeTipShown() {
        // Once the flag is marked, nothing in this class sets it back to false.
        linkFirstShakeTip = true;
        PrefsUtils.put(getPreferences(), "pref_key_link_first_shake_tip", true);
    }

    public int getImageGridNum() {
        return imageGridNum;
    }

    public void setImageGridNum(int gridNum) {
        if (imageGridNum == gridNum) {
            return;
        }

        imageGridNum = gridNum;
        PrefsUtils.put(getPreferences(), "pref_key_imagegrid_num", gridNum);
    }

    public boolean isEeaEnabled() {
        // Not cached: the flag is read from the file on each call and defaults to false.
        return getPreferences().getBoolean("pref_key_eea", false);
    }

    public void setEeaEnabled(boolean status) {
        // The flag must be stored before applyEea runs, because applyEea reads it back through
        // isEeaEnabled.
        PrefsUtils.put(getPreferences(), "pref_key_eea", status);
        applyEea();
    }

    /** Hands the developer options' EEA switch to the consent service as its debug geography. */
    public void applyEea() {
        ConsentInformation.getInstance(ActivityHolder.getContext()).setDebugGeography(isEeaEnabled()
                ? DebugGeography.DEBUG_GEOGRAPHY_EEA : DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
    }

    public boolean shouldShowGuideEnterView() {
        // Returns true until hideGuideEnterView stores false; nothing in this class turns it back
        // on.
        return getPreferences().getBoolean("pref_key_show_guideenterview", true);
    }

    public void hideGuideEnterView() {
        PrefsUtils.put(getPreferences(), "pref_key_show_guideenterview", false);
    }
}
