/*
 * Implements an EmptyStateAction that turns on the hotspot through WifiApManager, choosing one of
 * three branches depending on which WifiApManager support check passes. With checkOnly true, it
 * starts the hotspot only when the needed grants already exist and never prompts; otherwise it
 * first asks for location or WRITE_SETTINGS. Most start paths show a progress dialog.
 * openWifiApAsync does the blocking work on CommonPool and reports failure on the UI thread, and
 * close stops the hotspot in a coroutine.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.empty

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.base.setting.SystemSettingsChecker
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

class WifiApEmptyState : EmptyStateAction {

    override fun open(activity: BaseActivity, checkOnly: Boolean) {
        if (WifiApManager.isOreoSupported()) {
            // If a start is already in progress, this only shows the progress dialog again, so
            // this call does not start the hotspot a second time.
            if (WifiApManager.isStarting()) {
                showOpeningTip(activity)
                return
            }
            // If the hotspot is already active, there is nothing to do and no dialog is shown.
            if (WifiApManager.isActive()) {
                return
            }

            if (checkOnly) {
                // Start Hotspot only if the settings check and the location permission both pass.
                if (SystemSettingsChecker.canWriteSettings(activity) && hasLocationPermission(activity)) {
                    showOpeningTip(activity)
                    WifiApManager.start(activity)
                }
            } else {
                // The start happens inside the callback, so it runs only if
                // LocationPermissionHelper invokes that lambda.
                LocationPermissionHelper.checkLocation(activity, true) {
                    showOpeningTip(activity)
                    WifiApManager.start(activity)
                }
            }
        } else if (WifiApManager.isLegacySupported()) {
            // Unlike the other branches, this one checks neither isStarting nor isActive and shows
            // no progress dialog before start.
            if (checkOnly) {
                // not startup WifiAp automatically
                return
            }
            WifiApManager.start(activity)
        } else {
            if (WifiApManager.isStarting()) {
                showOpeningTip(activity)
                return
            }
            if (WifiApManager.isActive()) {
                return
            }
            if (checkOnly) {
                // Start Hotspot only if WRITE_SETTINGS permission is granted.
                if (activity.hasPermission(Manifest.permission.WRITE_SETTINGS)) {
                    openWifiApAsync(activity)
                }
            } else {
                // Asks for WRITE_SETTINGS with an explanation string; only onGranted continues,
                // and onDenied leaves everything as it is.
                activity.requestPermission(Manifest.permission.WRITE_SETTINGS,
                        ResourcesUtil.getString(R.string.permission_explain_wifiap_to_link), object : PermissionCallback {
                    override fun onGranted(vararg permission: String) {
                        openWifiApAsync(activity)
                    }

                    override fun onDenied(vararg permission: String) {
                    }
                })
            }
        }
    }

    /**
     * Checks only coarse location, through ContextCompat from the support library.
     */
    private fun hasLocationPermission(activity: BaseActivity): Boolean {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun showOpeningTip(activity: BaseActivity) {
        activity.showProgressDialog(R.string.comm_wifiap_opening, true)
    }

    /**
     * Runs on the UI dispatcher so that the dialog and toast touch views on the main thread, while
     * withContext suspends it until the CommonPool block returns.
     */
    private fun openWifiApAsync(activity: BaseActivity) {
        launch(UI) {
            showOpeningTip(activity)

            // Wi-Fi Direct is stopped before the hotspot is opened off the main thread.
            val result = withContext(context = CommonPool) {
                WifiDirectManager.getInstance().removeGroup(null)

                // The Boolean that start returns is the last expression of the block, so it
                // becomes result.
                WifiApManager.start(activity)
            }

            // A false result only shows an error toast.
            if (!result) {
                ToastUtil.show(R.string.comm_wifiap_open_error)
            }
        }
    }

    /**
     * launch with no context argument uses the default dispatcher of kotlinx.coroutines, so stop
     * runs off the calling thread and close returns before stop finishes.
     */
    override fun close(context: Context) {
        launch {
            WifiApManager.stop(context)
        }
    }

    /**
     * Resource IDs for the icon, description and button label of the hotspot option.
     */
    override fun getIconRes()= R.drawable.vc_link_wifiap
    override fun getDescRes()= R.string.qrshare_empty_desc_wifiap
    override fun getButtonTextRes()= R.string.comm_wifiap_open
}
