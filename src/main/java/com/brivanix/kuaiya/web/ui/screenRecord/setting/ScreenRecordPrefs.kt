/*
 * Stores screen-record options as ints in a private SharedPreferences file and caches each in
 * memory. The first read fills the cache, and setRecordAudio writes only when the value changes.
 * The SharedPreferences object is held weakly and fetched again through ActivityHolder's context
 * if it was collected.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.setting

import android.content.Context
import android.content.SharedPreferences
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import java.lang.ref.WeakReference

object ScreenRecordPrefs {

    private const val PREF_NAME = "pref_name_screen_record"
    private const val KEY_RECORD_AUDIO = "pref_key_record_audio"
    private const val KEY_SHOW_TOUCHES = "pref_key_show_touches"

    /**
     * Cache codes: -1 not yet read, 0 off, 1 on; once filled, prefs are not read again, so writes
     * made to the file by other code are not seen.
     */
    private var cachedRecordAudio = -1
    private var cachedShowTouches = -1

    private var prefsRef: WeakReference<SharedPreferences>? = null

    private val preferences: SharedPreferences?
        get() {
            // Rebuilds the reference when it was never set or its target has been cleared.
            if (prefsRef == null || prefsRef!!.get() == null) {
                val preferences = ActivityHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                this.prefsRef = WeakReference(preferences)
            }
            return prefsRef!!.get()
        }

    fun isRecordAudio(): Boolean {
        if (cachedRecordAudio == -1) {
            // A missing key and a null preferences object both give 0, so audio then reads as off.
            cachedRecordAudio = preferences?.getInt(KEY_RECORD_AUDIO, 0) ?: 0
        }

        return cachedRecordAudio == 1
    }

    fun setRecordAudio(isRecordAudio: Boolean) {
        val intValue = if (isRecordAudio) 1 else 0
        // Equal values skip the write, e.g. setting false after a read of 0 stores nothing.
        if (cachedRecordAudio != intValue) {
            cachedRecordAudio = intValue
            PrefsUtils.put(preferences, KEY_RECORD_AUDIO, intValue)
        }
    }

    fun isShowTouches(): Boolean {
        if (cachedShowTouches == -1) {
            cachedShowTouches = preferences?.getInt(KEY_SHOW_TOUCHES, 0) ?: 0
        }
        return cachedShowTouches == 1
    }


}
