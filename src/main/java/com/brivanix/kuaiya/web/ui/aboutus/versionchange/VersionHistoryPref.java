/*
 * Keeps a single process-wide flag that says whether the version history has been seen, backed by
 * a boolean in a private SharedPreferences file. The flag is read once when the instance is built
 * and is served from memory after that; markHistorySeen sets it and persists it through
 * PrefsUtils.
 */
package com.brivanix.kuaiya.web.ui.aboutus.versionchange;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;

import java.lang.ref.WeakReference;

public class VersionHistoryPref {

	private static VersionHistoryPref instance;
	private WeakReference<SharedPreferences> prefsRef;

	private final String prefsName = "DmSettingPref";
	private final String historyKey = "pref_key_see_version_history_v2.0";

	private boolean seen;

	private VersionHistoryPref() {
		seen = getPreferences().getBoolean(historyKey, false);
	}

	public static VersionHistoryPref getInstance() {
		if (instance == null) {
			synchronized (VersionHistoryPref.class) {
				if (instance == null) {
					instance = new VersionHistoryPref();
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches the preferences again from the top activity whenever the weak reference is unset or
	 * cleared, so every such call relies on ActivityHolder having a top activity.
	 */
	private SharedPreferences getPreferences() {
		if (prefsRef == null || prefsRef.get() == null) {
			SharedPreferences preferences = ActivityHolder.getTopActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			prefsRef = new WeakReference<>(preferences);
		}
		return prefsRef.get();
	}

	public boolean isHistorySeen() {
		return seen;
	}

	public void markHistorySeen() {
		if (!seen) {
			seen = true;
			PrefsUtils.put(getPreferences(), historyKey, true);
		}
	}

}
