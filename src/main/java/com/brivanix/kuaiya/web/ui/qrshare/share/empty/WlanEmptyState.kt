/*
 * Implements EmptyStateAction for plain WLAN: open runs a location check and, in its callback,
 * opens the system Wi-Fi settings, while close does nothing.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.empty

import android.content.Context
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.component.activity.BaseActivity

class WlanEmptyState : EmptyStateAction {

    override fun open(activity: BaseActivity, checkOnly: Boolean) {
        // checkOnly is ignored, so a check-only call still runs the location check and may open
        // the settings screen.
        LocationPermissionHelper.checkLocation(activity, true) {
            WifiUtils.openWifiSettings(activity)
        }
    }

    override fun close(context: Context) {
    }

    override fun getIconRes() = R.drawable.vc_link_wlan
    override fun getDescRes() = R.string.qrshare_empty_desc_wlan
    override fun getButtonTextRes() = R.string.comm_wlan_connect
}
