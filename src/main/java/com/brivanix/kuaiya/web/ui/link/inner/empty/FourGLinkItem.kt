/*
 * Offers the mobile-data entry among the LinkEmptyItem choices: the getters return string and
 * drawable resource ids, and connect opens the system mobile data settings.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.network.NetworkHelper
import com.brivanix.kuaiya.ws.component.activity.BaseActivity

class FourGLinkItem : LinkEmptyItem {
    /**
     * Ignores auto, so an automatic call also opens the settings screen.
     */
    override fun connect(activity: BaseActivity, auto: Boolean) {
        NetworkHelper.openMobileDataSettings(activity)
    }

    override fun getTitle(): Int {
        return R.string.comm_4g
    }

    override fun getIcon(): Int {
        return R.drawable.vc_link_4g
    }

    override fun getDescription(): Int {
        return R.string.link_empty_desc_4g
    }

    override fun getActionText(): Int {
        return R.string.comm_4g_open
    }

}
