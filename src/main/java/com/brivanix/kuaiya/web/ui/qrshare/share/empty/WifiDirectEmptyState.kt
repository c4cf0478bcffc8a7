/*
 * Implements EmptyStateAction for Wi-Fi Direct: open disables Wi-Fi Direct when the hotspot is
 * active, then shows a progress dialog and creates a group unless WifiDirectManager reports that
 * it is enabled, while close removes the group.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.empty

import android.content.Context
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs

class WifiDirectEmptyState : EmptyStateAction {

    /**
     * checkOnly is ignored, so even a check-only call may create a group.
     */
    override fun open(activity: BaseActivity, checkOnly: Boolean) {
        // This runs before wd.isEnabled is read below, so that read sees the state left by this
        // call.
        if (WifiApManager.isActive()) {
            WifiDirectManager.getInstance().setEnabled(false)
        }

        val wd = WifiDirectManager.getInstance()

        if (wd.isEnabled) {
            showOpeningTip(activity)
        } else {
            showOpeningTip(activity)
            val wifiPrefSettings = SettingsPrefs.getInstance()
            // The wifiDirect5g preference is passed straight to createGroup as its second
            // argument.
            WifiDirectManager.getInstance().createGroup(null, wifiPrefSettings.wifiDirect5g)
        }
    }

    private fun showOpeningTip(activity: BaseActivity) {
        activity.showProgressDialog(R.string.comm_wifidirect_opening, true)
    }

    override fun close(context: Context) {
        WifiDirectManager.getInstance().removeGroup(null)
    }

    override fun getIconRes() = R.drawable.vc_link_wifidirect
    override fun getDescRes() = R.string.qrshare_empty_desc_wifidirect
    override fun getButtonTextRes() = R.string.comm_wifidirect_open
}
