/*
 * Fills the same step panel for a plain WLAN connection, synchronously on the calling thread. It
 * shows the SSID, hides the channel and password rows, and passes the WLAN URL through buildUrl
 * before showing it as text and as a QR code.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.stepview

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory

class WlanStepView : StepStatus() {

    override fun apply(stepView: QrStepView) {
        stepView.findViewById<ImageView>(R.id.imageview_qrcode).visibility = View.INVISIBLE
        stepView.findViewById<TextView>(R.id.textview_step1).setText(R.string.qrshare_wlan_step1)
        stepView.findViewById<TextView>(R.id.textview_network).text = WifiUtils.getSsid()
        // Wi-Fi Direct shows the channel and password rows in this shared panel, so they are
        // hidden here.
        stepView.findViewById<TextView>(R.id.textview_channel).visibility = View.GONE
        stepView.findViewById<LinearLayout>(R.id.layout_password).visibility = View.GONE
        stepView.findViewById<TextView>(R.id.textview_step2).setText(R.string.qrshare_wlan_step2)
        val url = buildUrl(HttpRequestFactory.getWlanUrl())
        stepView.findViewById<TextView>(R.id.textview_url).text = url
        showQrCode(url, stepView.findViewById<ImageView>(R.id.imageview_qrcode))
        // The wheel is hidden explicitly because the Wi-Fi Direct step shows it while waiting.
        stepView.findViewById<ProgressWheel>(R.id.progresswheel).visibility = View.GONE
    }

}
