/*
 * Offers the hotspot entry among the LinkEmptyItem choices: the getters return resource ids, and
 * connect picks a start path by what WifiApManager reports the device supports. With auto true,
 * the hotspot starts only if the needed permissions are already held. A tap asks for them first.
 * An already running hotspot only gets the opening dialog.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.base.setting.SystemSettingsChecker
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class WifiApLinkItem : LinkEmptyItem {
    override fun connect(activity: BaseActivity, auto: Boolean) {
        // There are three paths. The Oreo path needs write-settings and location access. The
        // legacy path runs no checks. The fallback path needs WRITE_SETTINGS and starts on a
        // background thread.
        if (WifiApManager.isOreoSupported()) {
            // A running hotspot only gets the opening dialog and the method returns, so it is not
            // started again.
            if (WifiApManager.isActive()) {
                showOpeningTip(activity)
                return
            }
            // Automatic calls never prompt: if write-settings access or coarse location is
            // missing, nothing happens and no message is shown.
            if (auto) {
                val canWrite = SystemSettingsChecker.canWriteSettings(activity)
                val hasLocation = hasLocationPermission(activity)
                if (canWrite && hasLocation) {
                    showOpeningTip(activity)
                    WifiApManager.start(activity)
                }
            } else {
                // A tap goes through the location check, and the hotspot starts only inside its
                // callback.
                LocationPermissionHelper.checkLocation(activity, true) {
                    showOpeningTip(activity)
                    WifiApManager.start(activity)
                }
            }
        } else if (WifiApManager.isLegacySupported()) {
            // Legacy devices start directly, with no dialog or permission checks.
            WifiApManager.start(activity)
        } else {
            if (WifiApManager.isActive()) {
                showOpeningTip(activity)
                return
            }
            // An automatic call starts only when WRITE_SETTINGS is already granted, while a tap
            // requests it with an explanation string.
            if (auto) {
                if (activity.hasPermission(Manifest.permission.WRITE_SETTINGS)) {
                    launchOpenWifiAp(activity)
                }
            } else {
                activity.requestPermission(Manifest.permission.WRITE_SETTINGS, ResourcesUtil.getString(R.string.permission_explain_wifiap_to_link), object : PermissionCallback {
                    override fun onGranted(vararg permission: String?) {
                        launchOpenWifiAp(activity)
                    }

                    // A denial leaves the hotspot off without any message.
                    override fun onDenied(vararg permission: String?) {

                    }
                })
            }
        }
    }

    private fun hasLocationPermission(activity: BaseActivity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun showOpeningTip(activity: BaseActivity) {
        activity.showProgressDialog(R.string.comm_wifiap_opening, true)
    }

    // Opens the hotspot off the main thread and reports a failure on the UI thread
    private fun launchOpenWifiAp(activity: BaseActivity) {
        launch(UI) {
            showOpeningTip(activity)
            // On CommonPool, any Wi-Fi Direct group is removed first, and start's Boolean result
            // becomes opened back on the UI context.
            val opened = withContext(CommonPool) {
                WifiDirectManager.getInstance().removeGroup(null)
                WifiApManager.start(activity)
            }
            // Only a failed start shows a toast.
            if (!opened) {
                ToastUtil.show(R.string.comm_wifiap_open_error)
            }
        }
    }

    override fun getTitle(): Int {
        return R.string.comm_wifiap
    }

    override fun getIcon(): Int {
        return R.drawable.vc_link_wifiap
    }

    override fun getDescription(): Int {
        return R.string.link_empty_desc_wifiap
    }

    override fun getActionText(): Int {
        return R.string.comm_wifiap_open
    }
}
