/*
 * Fills a QR step panel with Wi-Fi Direct connection details (network name, band label and
 * password), then a share URL and its QR code. All work runs in a coroutine on the UI dispatcher:
 * the fixed fields are set first, the QR image is hidden and a progress wheel shown, and the base
 * URL is fetched on CommonPool. When the fetch returns, the URL text and QR code are filled in and
 * the wheel is hidden. Tapping the channel label opens link settings with a flag saying whether
 * the label shows the 5G text.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.stepview

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class WifiDirectStepView : StepStatus() {

    override fun apply(stepView: QrStepView) {
        // Launching on UI keeps every view update on the main thread, while the suspending
        // withContext below waits for the URL without blocking that thread.
        launch(UI) {
            stepView.findViewById<TextView>(R.id.textview_step1).setText(R.string.qrshare_wifidirect_step1)
            stepView.findViewById<TextView>(R.id.textview_network).text = WifiDirectManager.getInstance().networkName
            stepView.findViewById<TextView>(R.id.textview_channel).apply {
                visibility = View.VISIBLE
                setText(
                    if (SettingsPrefs.getInstance().wifiDirect5g) {
                        R.string.linksetting_5g
                    } else {
                        R.string.linksetting_2_4g
                    }
                )
            }
            val password = WifiDirectManager.getInstance().password
            stepView.findViewById<LinearLayout>(R.id.layout_password).apply {
                // A null or empty password hides the whole password row instead of showing a blank
                // value.
                if (password.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    stepView.findViewById<TextView>(R.id.textview_password).text = password
                }
            }
            stepView.findViewById<TextView>(R.id.textview_step2).setText(R.string.qrshare_wifidirect_step2)
            // Until the new URL arrives, the URL text is blank and the QR image is INVISIBLE,
            // which keeps its layout space so the panel does not jump.
            stepView.findViewById<TextView>(R.id.textview_url).text = ""
            stepView.findViewById<ImageView>(R.id.imageview_qrcode).visibility = View.INVISIBLE
            val progressWheel = stepView.findViewById<ProgressWheel>(R.id.progresswheel).apply {
                visibility = View.VISIBLE
            }
            // The server URL is resolved off the main thread while the progress wheel shows
            val baseUrl = withContext(CommonPool) { HttpRequestFactory.getWifiDirectUrl() }
            val url = buildUrl(baseUrl)
            stepView.findViewById<TextView>(R.id.textview_url).text = url
            showQrCode(url, stepView.findViewById(R.id.imageview_qrcode))
            // The wheel is hidden only after the URL and QR code have been set.
            progressWheel.visibility = View.GONE
        }
    }

    override fun onChannelClick(activity: BaseActivity, textviewChannel: TextView) {
        // The flag is true only when the label text equals the 5G string that apply sets, so it
        // depends on apply having run first.
        LinkSettingActivity.start(activity, textviewChannel.text.toString() == activity.getString(R.string.linksetting_5g))
    }

}
