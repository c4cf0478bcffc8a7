/*
 * Base for the per-network strategies: subclasses fill the view in apply, and the shared helpers
 * build the share URL, draw it as a 160 by 160 QR bitmap, and copy the shown password with a
 * toast.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.stepview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.qrcode.QrCodeEncoder
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrHandler

abstract class StepStatus {

    abstract fun apply(stepView: QrStepView)

    /**
     * Does nothing by default, for strategies whose channel row has no action.
     */
    open fun onChannelClick(activity: BaseActivity, textview_channel: TextView){}

    protected fun buildUrl(url :String):String{
        return url + "/qr" + QrHandler.urlSuffix()
    }

    protected fun showQrCode(url :String, imageview_qrcode: ImageView){
        val qrCodeBitmap = QrCodeEncoder.encode(url, -12434878, 160, 160)
        // On a null bitmap, the image view keeps its old content and visibility.
        if (qrCodeBitmap != null) {
            imageview_qrcode.setImageBitmap(qrCodeBitmap)
            imageview_qrcode.visibility = View.VISIBLE
        }
    }
    fun copyPassword(textview_password: TextView){
        copyToClipboard(textview_password.text.toString())
    }

    protected fun copyToClipboard(password :String){
        ToastUtil.showToast(password, R.string.comm_password_copied)
        AppSettingsUtil.copyToClipboard(password)
    }



}
