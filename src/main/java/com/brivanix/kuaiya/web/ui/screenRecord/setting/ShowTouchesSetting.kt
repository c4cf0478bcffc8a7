/*
 * Turns the system show_touches setting on and puts it back later. enableShowTouches saves the
 * current value before writing 1, and restoreShowTouches writes 0 only when that saved value was
 * 0, then forgets it. Failures are printed and reported as false or -1.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.setting

import android.content.Context
import android.provider.Settings

object ShowTouchesSetting {

    private const val SETTING_KEY = "show_touches"

    /**
     * -1 means unknown: nothing saved yet, or the read failed.
     */
    private var originalValue = -1

    fun enableShowTouches(context: Context): Boolean {
        originalValue = -1

        originalValue = readSetting(context)
        try {
            Settings.System.putInt(context.contentResolver, SETTING_KEY, 1)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (error: Error) {
            error.printStackTrace()
        }

        return false
    }

    private fun readSetting(context: Context): Int {
        try {
            return Settings.System.getInt(context.contentResolver, SETTING_KEY)
        } catch (e: Exception) {
            e.printStackTrace()

        } catch (error: Error) {
            error.printStackTrace()

        }

        // Reached when the key is missing or the read throws.
        return -1
    }

    fun restoreShowTouches(context: Context) {
        // Only a saved 0 is reset, so a setting that was already 1 or could not be read is left
        // alone.
        if (originalValue == 0) {
            try {
                Settings.System.putInt(context.contentResolver, SETTING_KEY, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (error: Error) {
                error.printStackTrace()
            }

        }

        originalValue = -1
    }
}
