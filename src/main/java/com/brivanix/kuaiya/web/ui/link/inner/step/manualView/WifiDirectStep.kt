/*
 * Fills in the manual link screen for Wi-Fi Direct mode and handles its close and channel actions.
 * attachView fills the step view from WifiDirectManager, SettingsPrefs and HttpRequestFactory. The
 * channel label it writes is read back by onChannelClick to choose the flag passed to
 * LinkSettingActivity. Confirming the close dialog runs CloseClickListener.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step.manualView

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.view.fab.Fab
import com.brivanix.kuaiya.ws.component.view.tipview.TipView
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class WifiDirectStep : LinkStepActions() {

    override fun attachView(view: LinkStepManualView) {
        // Every lookup and view update runs in one coroutine on the UI context; nothing here
        // suspends, so the block runs straight through once dispatched.
        launch(UI) {
            // tip 高
            val tipHeight = DimensionUtil.dpToPx(44)
            val tipLink = view.getChildView(R.id.tipview_link) as TipView
            applyTipPadding(tipHeight, tipLink)
            // 关闭
            (view.getChildView(R.id.fab_close) as Fab).visibility = View.VISIBLE
            // scan
            AnimationUtils.show(view.getChildView(R.id.fab_scan) as Fab)
            // 说明1
            val textViewStep1 = view.getChildView(R.id.textview_step1) as TextView
            textViewStep1.setText(R.string.link_step_wifidirect_step1)
            // 网络名称
            val textViewNetwork = view.getChildView(R.id.textview_network) as TextView
            val mgr = WifiDirectManager.getInstance()
            textViewNetwork.text = mgr.getNetworkName()
            // channel
            val textViewChannel = view.getChildView(R.id.textview_channel) as TextView
            val settingManager = SettingsPrefs.getInstance()
            // The stored 5 GHz preference picks the label: true gives the 5G string and false the
            // 2.4G string. onChannelClick later compares this exact text.
            textViewChannel.setText(if (settingManager.getWifiDirect5g()) R.string.linksetting_5g else R.string.linksetting_2_4g)
            // channel
            val textViewChannelShow = view.getChildView(R.id.textview_channel) as TextView
            textViewChannelShow.visibility = View.VISIBLE
            // 密码
            val password = WifiDirectManager.getInstance().getPassword()
            // The password row shows only for a non-null, non-empty password; both branches set
            // visibility explicitly.
            if (password.isNullOrEmpty()) {
                (view.getChildView(R.id.layout_password) as LinearLayout).visibility = View.GONE
            } else {
                (view.getChildView(R.id.textview_password) as TextView).text = password
                (view.getChildView(R.id.layout_password) as LinearLayout).visibility = View.VISIBLE
            }
            // 说明2
            val textViewStep2 = view.getChildView(R.id.textview_step2) as TextView
            textViewStep2.setText(R.string.link_step_wifidirect_step2)
            // url
            val textViewUrl = view.getChildView(R.id.textview_url) as TextView
            textViewUrl.text = HttpRequestFactory.getWifiDirectUrl()
            // progress wheel
            val progressWheel = view.getChildView(R.id.progresswheel) as ProgressWheel
            progressWheel.visibility = View.GONE
        }
    }

    override fun onCloseClick(activity: BaseActivity) {
        // Cancel has a null listener, so only the red confirm button does anything beyond closing.
        val builder = MessageDialog.MessageDialogBuilder(activity)
        builder.setTitle(R.string.comm_tip)
        builder.setMessage(R.string.comm_wifidirect_sure_to_close)
        builder.setNegativeButton(R.string.comm_cancel, null)
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, CloseClickListener)
        builder.show()
    }

    override fun onChannelClick(activity: BaseActivity, channelTextView: TextView) {
        // The flag is true only when the shown text equals the 5G string, as set when
        // getWifiDirect5g() was true; the 2.4G label or any other text gives false.
        LinkSettingActivity.start(activity, channelTextView.text.toString() == activity.getString(R.string.linksetting_5g))
        EventLogger.logEvent("link_wifip2p_click_channel")
    }

    /**
     * A stateless singleton, so one instance serves every dialog; it calls removeGroup with a null
     * argument, then logs the close event.
     */
    internal object CloseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            WifiDirectManager.getInstance().removeGroup(null)
            EventLogger.logEvent("link_wifip2p_close")
        }
    }
}
