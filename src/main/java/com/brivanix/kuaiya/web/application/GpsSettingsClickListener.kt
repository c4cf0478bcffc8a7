/*
 * Positive-button handler for the GPS dialog: it opens the GPS settings for the activity, then
 * clears gpsDialogShown, so a later check can show the dialog again.
 */
package com.brivanix.kuaiya.web.application

import android.app.Activity
import android.view.View
import com.brivanix.kuaiya.ws.base.setting.SystemSettingsChecker

internal class GpsSettingsClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        SystemSettingsChecker.openGpsSettings(activity)
        LocationPermissionHelper.gpsDialogShown = false
    }
}
