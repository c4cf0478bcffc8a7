/*
 * Null-tolerant helpers that write a single int, boolean or String to a SharedPreferences, each
 * through its own editor and finished by commit.
 */
package com.brivanix.kuaiya.ws.base.prefs;

import android.content.SharedPreferences;

/**
 * One-value writes to shared preferences. Writes are applied asynchronously; a null preferences
 * object is skipped.
 */
public class PrefsUtils {

    /**
     * Each call opens a fresh editor, so values written by separate calls are saved as separate
     * edits.
     */
    public static void put(SharedPreferences prefs, String key, int value) {
        if (prefs != null) {
            commit(prefs.edit().putInt(key, value));
        }
    }

    public static void put(SharedPreferences prefs, String key, boolean value) {
        if (prefs != null) {
            commit(prefs.edit().putBoolean(key, value));
        }
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        if (prefs != null) {
            commit(prefs.edit().putString(key, value));
        }
    }

    /** Saves the edits made on the editor. */
    public static void commit(SharedPreferences.Editor editor) {
        // apply changes the in-memory values at once and writes to disk in the background without
        // a success result; a later read through the same preferences already sees the value.
        editor.apply();
    }
}
