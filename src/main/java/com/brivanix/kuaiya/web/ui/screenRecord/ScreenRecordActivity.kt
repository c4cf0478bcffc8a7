/*
 * Hosts ScreenRecordFragment in the wrapper activity under a fixed tag. It forwards each new
 * intent delivered to a running instance to that fragment.
 */
package com.brivanix.kuaiya.web.ui.screenRecord

import android.content.Intent
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment

class ScreenRecordActivity : FragmentWrapperActivity() {
    override fun createFragment(): BaseFragment = ScreenRecordFragment()

    override fun getFragmentTag(): String = "ScreenRecordFragment"

    /**
     * The cast to a nullable type skips forwarding when no fragment exists yet.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (fragment as ScreenRecordFragment?)?.handleIntent(intent)
    }
}
