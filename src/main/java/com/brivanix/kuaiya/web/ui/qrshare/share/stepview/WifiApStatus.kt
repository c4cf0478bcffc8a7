/*
 * Fills the step view for hotspot sharing. A single UI coroutine sets the step texts and hides the
 * channel row. It then suspends three times to read the SSID, the password and the share URL on
 * CommonPool, updating the views between reads. The password row appears only for a nonempty
 * password. While the URL loads, the old URL and QR code are hidden behind a progress wheel.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.stepview

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.CommonPool

class WifiApStatus : StepStatus() {

    override fun apply(stepView: QrStepView) {
        // Hotspot name, password and share URL are read off the UI thread
        launch(UI){
            stepView.findViewById<TextView>(R.id.textview_step1).setText(R.string.qrshare_wifiap_step1)
            stepView.findViewById<TextView>(R.id.textview_channel).visibility = View.GONE
            // Hidden up front so that a repeat apply with an empty password does not leave a stale
            // row.
            stepView.findViewById<LinearLayout>(R.id.layout_password).visibility = View.GONE

            stepView.findViewById<TextView>(R.id.textview_network).text = withContext(CommonPool) {
                WifiApManager.getSsid(stepView.context)
            }
            val password = withContext(CommonPool) {
                WifiApManager.getPassword(stepView.context)
            }
            if (password.isNotEmpty()) {
                stepView.findViewById<LinearLayout>(R.id.layout_password).visibility = View.VISIBLE
                stepView.findViewById<TextView>(R.id.textview_password).text = password
            }

            stepView.findViewById<TextView>(R.id.textview_step2).setText(R.string.qrshare_wifiap_step2)
            stepView.findViewById<TextView>(R.id.textview_url).text = ""
            // INVISIBLE rather than GONE keeps the image's space; showQrCode makes it visible
            // again only when encoding succeeds.
            stepView.findViewById<ImageView>(R.id.imageview_qrcode).visibility = View.INVISIBLE
            stepView.findViewById<ProgressWheel>(R.id.progresswheel).visibility = View.VISIBLE
            val url = withContext(CommonPool) {
                HttpRequestFactory.createUrl()
            }
            val trueUrl = buildUrl(url)
            stepView.findViewById<TextView>(R.id.textview_url).text = trueUrl
            showQrCode(trueUrl, stepView.findViewById<ImageView>(R.id.imageview_qrcode))
            // Runs even when encoding failed, so in that case only the text URL remains.
            stepView.findViewById<ProgressWheel>(R.id.progresswheel).visibility = View.GONE
        }
    }
}
