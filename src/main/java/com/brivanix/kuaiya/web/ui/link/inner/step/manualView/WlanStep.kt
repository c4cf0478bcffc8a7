/*
 * Fills in the manual link screen for WLAN mode, once the location check runs its callback, and
 * handles the scan action. attachView hides the close and scan buttons and the channel and
 * password rows. It loads the SSID and WLAN URL on a background pool and writes them from the UI
 * coroutine. onScanClick hands scanning to the view and logs it.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step.manualView

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.view.fab.Fab
import com.brivanix.kuaiya.ws.component.view.tipview.TipView
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

class WlanStep : LinkStepActions() {

    override fun attachView(view: LinkStepManualView) {
        // The view's context must be a BaseActivity or the cast throws. All setup happens inside
        // the callback given to checkLocation, so nothing is filled in unless that callback runs.
        LocationPermissionHelper.checkLocation(view.context as BaseActivity, true) {
            launch(UI) {
                // tip 高
                val tipHeight = DimensionUtil.dpToPx(64)
                val tipLink = view.getChildView(R.id.tipview_link) as TipView
                applyTipPadding(tipHeight, tipLink)
                // 关闭
                (view.getChildView(R.id.fab_close) as Fab).visibility = View.GONE
                // scan
                (view.getChildView(R.id.fab_scan) as Fab).visibility = View.GONE
                // 说明1
                val textViewStep1 = view.getChildView(R.id.textview_step1) as TextView
                textViewStep1.setText(R.string.link_step_wlan_step1)
                // 网络名称
                val textViewNetwork = view.getChildView(R.id.textview_network) as TextView
                // The SSID lookup runs on CommonPool; the coroutine suspends and resumes on the UI
                // context to assign the text, keeping the lookup off the main thread.
                textViewNetwork.text = withContext(CommonPool) {
                    WifiUtils.getSsid()
                }
                // channel
                (view.getChildView(R.id.textview_channel) as TextView).visibility = View.GONE
                // 密码
                (view.getChildView(R.id.layout_password) as LinearLayout).visibility = View.GONE
                // 说明2
                val textViewStep2 = view.getChildView(R.id.textview_step2) as TextView
                textViewStep2.setText(R.string.link_step_wlan_step2)
                // url
                val textViewUrl = view.getChildView(R.id.textview_url) as TextView
                // The URL is fetched the same way, after the SSID, so the two lookups run one
                // after the other.
                textViewUrl.text = withContext(CommonPool) {
                    HttpRequestFactory.getWlanUrl()
                }
                // progress wheel
                val progressWheel = view.getChildView(R.id.progresswheel) as ProgressWheel
                progressWheel.visibility = View.GONE
            }
        }
    }

    override fun onScanClick(view: LinkStepManualView) {
        // Scanning is left to the view; the event is logged after triggerScan returns.
        view.triggerScan()
        EventLogger.logEvent("link_wlan_click_scan")
    }
}
