/*
 * Offers the Wi-Fi Direct entry among the LinkEmptyItem choices. Connect turns Wi-Fi Direct on by
 * creating a group, and the getters return resource ids for its title, icon, description and
 * button text.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs

class WifiDirectLinkItem : LinkEmptyItem {
    override fun connect(activity: BaseActivity, auto: Boolean) {
        val wifiApManager = WifiApManager
        // When the hotspot is active, Wi-Fi Direct is switched off through setEnabled(false)
        // before the state check below, whatever auto is.
        if (wifiApManager.isActive()) {
            WifiDirectManager.getInstance().setEnabled(false)
        }
        val dm = WifiDirectManager.getInstance()
        // Both branches show the opening dialog. Only a disabled Wi-Fi Direct triggers
        // createGroup, with the 5 GHz choice read from SettingsPrefs.
        if (dm.isEnabled()) {
            showOpeningTip(activity)
        } else {
            showOpeningTip(activity)
            val prefs = SettingsPrefs.getInstance()
            WifiDirectManager.getInstance().createGroup(null, prefs.getWifiDirect5g())
        }
    }

    private fun showOpeningTip(activity: BaseActivity) {
        activity.showProgressDialog(R.string.comm_wifidirect_opening, true)
    }

    override fun getTitle(): Int {
        return R.string.comm_wifidirect
    }

    override fun getIcon(): Int {
        return R.drawable.vc_link_wifidirect
    }

    override fun getDescription(): Int {
        return R.string.link_empty_desc_wifidirect
    }

    override fun getActionText(): Int {
        return R.string.comm_wifidirect_open
    }
}
