/*
 * Shared behaviour for the manual link-step modes: each subclass fills the owning
 * LinkStepManualView in attachView and may override the close, scan and channel click hooks, which
 * do nothing by default. The view sends each click to whichever subclass is active at that moment.
 * copyPassword and showQrCode work directly on the TextView passed in. showQrCode keeps the dialog
 * it opens so that dismissDialog can close it later.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step.manualView

import android.app.Activity
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.image.ImageDialog
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.qrcode.QrCodeEncoder
import com.brivanix.kuaiya.ws.component.view.tipview.TipView

abstract class LinkStepActions {

    /**
     * Null until showQrCode first opens a dialog; each successful call overwrites it, so
     * dismissDialog only reaches the most recent dialog.
     */
    private var imageDialog: ImageDialog? = null

    abstract fun attachView(owner: LinkStepManualView)

    /**
     * Top padding comes from the item margin dimension and iconPadding always lands on the logical
     * end side: right in LTR, and through the relative setter on the left in RTL.
     */
    protected fun applyTipPadding(iconPadding: Int, tipView: TipView) {
        if (LayoutUtils.isRtl()) {
            tipView.setPaddingRelative(
                0,
                ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical),
                iconPadding,
                0
            )
        } else {
            tipView.setPadding(
                0,
                ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical),
                iconPadding,
                0
            )
        }
    }

    open fun onCloseClick(activity: BaseActivity) {}

    open fun onScanClick(view: LinkStepManualView) {}

    open fun onChannelClick(activity: BaseActivity, channelTextView: TextView) {}

    /**
     * The text is copied exactly as shown, and the toast, clipboard copy and analytics event all
     * run even when the field is empty.
     */
    fun copyPassword(passwordTextView: TextView) {
        val password = passwordTextView.text.toString()
        ToastUtil.showToast(password, R.string.comm_password_copied)
        AppSettingsUtil.copyToClipboard(password)
        EventLogger.logEvent("link_wifip2p_click_password")
    }

    fun showQrCode(activity: Activity, urlTextView: TextView) {
        val url = urlTextView.text.toString()
        // An empty URL returns before the scan event is logged, so no dialog opens and nothing is
        // recorded.
        if (url.isEmpty()) {
            return
        }
        try {
            // QR code drawn in dark grey (0xFF424242)
            val bitmap = QrCodeEncoder.encode(url, -12434878)
            // The square image is half the screen width on each side, e.g. a 1080px-wide screen
            // gives 540x540.
            val imageSize = DimensionUtil.getInstance().screenWidth / 2
            val builder = ImageDialog.Builder(activity)
            builder.setUrl(url)
            builder.setBitmap(bitmap)
            builder.setSize(imageSize, imageSize)
            builder.setNeutralButton(R.string.comm_cancel, DialogButtonStyle.PRESS_BLUE, null)
            imageDialog = builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

        EventLogger.logEvent("link_make_peer_scan")
    }

    fun dismissDialog() {
        imageDialog?.dismiss()
    }
}
