/*
 * Fills the manual link step for the phone's own Wi-Fi hotspot and handles closing that hotspot.
 * attachView runs one coroutine on the UI thread that shows or hides views, reads the hotspot name
 * and password, and fetches the share URL. Each lookup runs on CommonPool through withContext, and
 * the views are then updated back on the UI thread. onCloseClick picks one of three ways to stop
 * the hotspot. Two of them go through showCloseConfirm, so the stop runs only after the user
 * confirms.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step.manualView

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.view.fab.Fab
import com.brivanix.kuaiya.ws.component.view.tipview.TipView
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class HotspotStepController : LinkStepActions() {

    override fun attachView(view: LinkStepManualView) {
        // The steps run in order: each withContext suspends here and resumes on the UI thread with
        // its result before the next view is touched.
        launch(UI) {
            val horizontalPadding = DimensionUtil.dpToPx(44)
            applyTipPadding(horizontalPadding, view.getChildView(R.id.tipview_link) as TipView)

            (view.getChildView(R.id.fab_close) as Fab?)!!.visibility = View.VISIBLE
            AnimationUtils.hide(view.getChildView(R.id.fab_scan) as Fab?)

            (view.getChildView(R.id.textview_step1) as TextView?)!!.setText(R.string.link_step_wifiap_step1)

            (view.getChildView(R.id.textview_channel) as TextView?)!!.visibility = View.GONE
            (view.getChildView(R.id.layout_password) as LinearLayout?)!!.visibility = View.GONE

            /* SSID / AP Name */
            (view.getChildView(R.id.textview_network) as TextView?)!!.text = withContext(CommonPool) {
                WifiApManager.getSsid(view.context)
            }

            /* Password */
            val password = withContext(CommonPool) { WifiApManager.getPassword(view.context) }
            // The password row was hidden above, so with an empty password it stays hidden.
            if (password.isNotEmpty()) {
                (view.getChildView(R.id.layout_password) as LinearLayout?)!!.visibility = View.VISIBLE
                (view.getChildView(R.id.textview_password) as TextView?)!!.text = password
            }

            (view.getChildView(R.id.textview_step2) as TextView?)!!.setText(R.string.link_step_wifiap_step2)

            // The old URL is cleared and the wheel shown before the fetch, then the wheel is
            // hidden once the URL is set.
            val tvUrl = view.getChildView(R.id.textview_url) as TextView?
            tvUrl!!.text = ""
            val wheel = view.getChildView(R.id.progresswheel) as ProgressWheel?
            wheel!!.visibility = View.VISIBLE
            tvUrl.text = withContext(CommonPool) { HttpRequestFactory.fetchShareUrl() }
            wheel.visibility = View.GONE
        }
    }


    override fun onCloseClick(activity: BaseActivity) {
        // In this branch, stopping waits for the user to confirm in the dialog.
        if (WifiApManager.isOreoSupported()) {
            showCloseConfirm(activity) { WifiApManager.stop(activity) }
            return
        }

        // This branch stops at once with no dialog, so it logs the close event itself.
        if (WifiApManager.isLegacySupported()) {
            WifiApManager.stop(activity)
            EventLogger.logEvent("link_hotspot_close")
        } else {
            //请求修改系统配置的权限，用以更改WiFi热点状态
            showCloseConfirm(activity) {
                // The permission request starts only after the user confirms. On grant, stop runs
                // in a new coroutine on the default dispatcher, not on the UI thread.
                activity.requestPermission(
                        Manifest.permission.WRITE_SETTINGS,
                        ResourcesUtil.getString(R.string.permission_explain_wifiap_close),
                        object : PermissionCallback {
                            override fun onGranted(vararg permission: String) {
                                launch { WifiApManager.stop(activity) }
                            }

                            // A denial leaves the hotspot running. The close event was already
                            // logged when the user confirmed.
                            override fun onDenied(vararg permission: String) {

                            }
                        }
                )
            }
        }
    }

    private fun showCloseConfirm(activity: Activity, action: () -> Unit) {
        val builder = MessageDialog.MessageDialogBuilder(activity)
        builder.setTitle(R.string.comm_tip)
        builder.setMessage(R.string.comm_wifiap_sure_to_close)
        builder.setNegativeButton(R.string.comm_cancel, null)
        // The action runs first and the event is logged after it. The event is logged on every
        // confirm, even when the action only asks for a permission.
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED) {
            action()
            EventLogger.logEvent("link_hotspot_close")
        }
        builder.show()
    }

}
