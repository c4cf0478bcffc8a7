/*
 * Offers the Wi-Fi network entry among the LinkEmptyItem choices: the getters return resource ids,
 * and connect leads the user to the system Wi-Fi settings.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.component.activity.BaseActivity

class WlanLinkItem : LinkEmptyItem {
    override fun connect(activity: BaseActivity, auto: Boolean) {
        // The settings screen opens only from the location check's callback. Auto is ignored, so
        // automatic calls go through the same check.
        LocationPermissionHelper.checkLocation(activity, true) {
            WifiUtils.openWifiSettings(activity)
        }
    }

    override fun getTitle(): Int {
        return R.string.comm_wlan
    }

    override fun getIcon(): Int {
        return R.drawable.vc_link_wlan
    }

    override fun getDescription(): Int {
        return R.string.link_empty_desc_wlan
    }

    override fun getActionText(): Int {
        return R.string.comm_wlan_connect
    }
}
