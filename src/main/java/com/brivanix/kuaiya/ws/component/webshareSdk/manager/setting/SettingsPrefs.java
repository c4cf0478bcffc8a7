/*
 * Reads and writes two booleans in a private SharedPreferences file. The file is opened afresh
 * through AppContext on every call, so the latest write is always seen.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;

/**
 * Link settings of the web-share SDK, kept in preferences: whether the link page opens the chosen
 * network by itself (on unless turned off) and whether the Wi-Fi Direct group uses the 5 GHz band
 * (off: 2.4 GHz). The link settings screen writes them.
 */
public class SettingsPrefs {
    /**
     * Changing the file or key names loses stored choices, which then fall back to the getters'
     * defaults.
     */
    private static final String PREF_NAME = "pref_name_wssdk_setting";
    private static final String KEY_AUTO_OPEN_NETWORK = "pref_key_auto_open_network";
    private static final String KEY_WIFI_DIRECT_5G = "pref_key_wifidirect_5g";

    private static SettingsPrefs instance;

    private SettingsPrefs() {
    }

    public static SettingsPrefs getInstance() {
        if (instance == null) {
            synchronized (SettingsPrefs.class) {
                if (instance == null) {
                    instance = new SettingsPrefs();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getAutoOpenNetwork() {
        // Defaults to true, so auto-opening stays on until the setting is written.
        return prefs().getBoolean(KEY_AUTO_OPEN_NETWORK, true);
    }

    public void setAutoOpenNetwork(boolean autoOpen) {
        PrefsUtils.put(prefs(), KEY_AUTO_OPEN_NETWORK, autoOpen);
    }

    public boolean getWifiDirect5g() {
        // Defaults to false, so a setting that was never written means the 2.4 GHz band.
        return prefs().getBoolean(KEY_WIFI_DIRECT_5G, false);
    }

    public void setWifiDirect5g(boolean use5g) {
        PrefsUtils.put(prefs(), KEY_WIFI_DIRECT_5G, use5g);
    }
}
