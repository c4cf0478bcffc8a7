/*
 * Runs an action behind location checks. checkLocation either runs it at once or, when needCheck
 * is set, checks GPS first and the coarse-location permission second. If GPS is off, a GPS dialog
 * is shown and the action is dropped, so the caller must check again after the user changes
 * settings. If the permission is missing, an explanation dialog is shown; its button starts the
 * runtime request, and the action runs only on grant. Two flags, cleared by the click listeners,
 * keep a second copy of either dialog from opening while one is up.
 */
package com.brivanix.kuaiya.web.application

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.setting.SystemSettingsChecker
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog

object LocationPermissionHelper {
    /**
     * Set when the explanation dialog opens and cleared only by its button. While it is set,
     * further permission checks show nothing and their action is lost.
     */
    internal var locationDialogShown = false
    /**
     * Set when the GPS dialog opens and cleared by either of its buttons.
     */
    internal var gpsDialogShown = false

    fun checkLocation(activity: BaseActivity, needCheck: Boolean, action: () -> Unit) {
        if (needCheck) {
            ensureLocation(activity, action)
        } else {
            action.invoke()
        }
    }

    /**
     * Below Marshmallow the action runs with no checks. With GPS off, the action is neither run
     * nor stored; only the dialog appears.
     */
    private fun ensureLocation(activity: BaseActivity, action: () -> Unit) {
        if (!LayoutDirectionUtils.isAtLeastMarshmallow) {
            action.invoke()
        } else {
            if (!SystemSettingsChecker.isGpsEnabled(activity)) {
                showGpsDialog(activity)
            } else {
                checkCoarsePermission(activity, action)
            }
        }
    }

    /**
     * Shows at most one GPS dialog at a time. The dialog is built with setCancelable(false), and
     * both of its buttons reset the flag.
     */
    private fun showGpsDialog(activity: Activity): Boolean {
        if (!gpsDialogShown) {
            gpsDialogShown = true
            MessageDialog.MessageDialogBuilder(activity)
                    .apply {
                        setTitle(R.string.comm_tip)
                        setMessage(ResourcesUtil.getString(R.string.permission_explain_open_gps))
                        setNegativeButton(R.string.comm_cancel, DismissClickListener)
                        setPositiveButton(R.string.comm_goto_setting, DialogButtonStyle.BLUE, GpsSettingsClickListener(activity))
                        setCancelable(false)
                    }
                    .show()
        }
        return true
    }

    private fun checkCoarsePermission(activity: BaseActivity, action: () -> Unit) {
        if (!LayoutDirectionUtils.isAtLeastMarshmallow) {
            action.invoke()
        } else {
            // If coarse location is already granted, the action runs now. Otherwise the dialog
            // gets a lambda that requests the permission when its button is clicked.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // permission has been granted
                action.invoke()
            } else {
                // permission is NOT granted
                showLocationAuthDialog(activity) { requestLocationPermission(activity, action) }
            }
        }
    }

    /**
     * The action passed here is the permission request, not the caller's action. The
     * LocationAuthClickListener runs it before clearing the flag.
     */
    private fun showLocationAuthDialog(activity: BaseActivity, action: () -> Unit) {
        if (!locationDialogShown) {
            locationDialogShown = true
            MessageDialog.MessageDialogBuilder(activity)
                    .apply {
                        setTitle(R.string.comm_tip)
                        setMessage(ResourcesUtil.getString(R.string.permission_explain_location_auth))
                        setNeutralButton(R.string.comm_know_it, DialogButtonStyle.BLUE, LocationAuthClickListener(action))
                        setCancelable(false)
                    }.show()
        }
    }

    /**
     * onDenied is empty, so on denial the action never runs. The explanation string goes to
     * BaseActivity.requestPermission as well.
     */
    private fun requestLocationPermission(activity: BaseActivity, action: () -> Unit) {
        activity.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, ResourcesUtil.getString(R.string.permission_explain_location_auth),object : PermissionCallback{
            override fun onGranted(vararg permission: String) {
                action.invoke()
            }

            override fun onDenied(vararg permission: String) {
            }

        })
    }
}
