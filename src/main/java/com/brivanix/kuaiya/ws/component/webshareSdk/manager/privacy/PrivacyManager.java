/*
 * Stores seven on/off privacy switches as booleans in a private SharedPreferences file. The
 * singleton keeps no state of its own: every getter and setter opens the file again through
 * AppContext. Reads therefore always see the latest write, and the class works only once
 * AppContext has a context. Each public pair is a thin wrapper over get and set with its own key.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;

/**
 * Privacy switches, kept in preferences: each enabled switch hides that kind of content (images,
 * videos, audio, apps, files) or feature (remote camera, screen share) from the browser. All are
 * off until the user turns them on.
 */
public class PrivacyManager {
    /**
     * Renaming the file or any key below orphans the stored values, which then read as off.
     */
    private static final String PREF_NAME = "pref_name_privacy";
    private static final String KEY_IMAGE = "pref_key_privacy_image";
    private static final String KEY_VIDEO = "pref_key_privacy_video";
    private static final String KEY_AUDIO = "pref_key_privacy_audio";
    private static final String KEY_APP = "pref_key_privacy_app";
    private static final String KEY_FILE = "pref_key_privacy_file";
    private static final String KEY_REMOTE_CAMERA = "pref_key_privacy_remote_camera";
    private static final String KEY_SCREEN_SHARE = "pref_key_privacy_screen_share";

    private static PrivacyManager instance;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call instead of cached, so nothing here depends on when the singleton was
     * first created.
     */
    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean get(String key) {
        // false is the default, so a switch that was never written reads as disabled.
        return prefs().getBoolean(key, false);
    }

    private void set(String key, boolean enabled) {
        // Writes through PrefsUtils under the same key that get reads, so the next getter returns
        // the new value.
        PrefsUtils.put(prefs(), key, enabled);
    }

    /**
     * The image switch; the other getter and setter pairs below follow the same pattern, each with
     * its own key.
     */
    public boolean isImagePrivacyEnabled() {
        return get(KEY_IMAGE);
    }

    public void setImagePrivacyEnabled(boolean enabled) {
        set(KEY_IMAGE, enabled);
    }

    public boolean isVideoPrivacyEnabled() {
        return get(KEY_VIDEO);
    }

    public void setVideoPrivacyEnabled(boolean enabled) {
        set(KEY_VIDEO, enabled);
    }

    public boolean isAudioPrivacyEnabled() {
        return get(KEY_AUDIO);
    }

    public void setAudioPrivacyEnabled(boolean enabled) {
        set(KEY_AUDIO, enabled);
    }

    public boolean isAppPrivacyEnabled() {
        return get(KEY_APP);
    }

    public void setAppPrivacyEnabled(boolean enabled) {
        set(KEY_APP, enabled);
    }

    public boolean isFilePrivacyEnabled() {
        return get(KEY_FILE);
    }

    public void setFilePrivacyEnabled(boolean enabled) {
        set(KEY_FILE, enabled);
    }

    public boolean isRemoteCameraPrivacyEnabled() {
        return get(KEY_REMOTE_CAMERA);
    }

    public void setRemoteCameraPrivacyEnabled(boolean enabled) {
        set(KEY_REMOTE_CAMERA, enabled);
    }

    public boolean isScreenSharePrivacyEnabled() {
        return get(KEY_SCREEN_SHARE);
    }

    public void setScreenSharePrivacyEnabled(boolean enabled) {
        set(KEY_SCREEN_SHARE, enabled);
    }
}
