/*
 * Opens MineFragment inside the shared fragment-wrapper activity, under the tag "MineFragment".
 */
package com.brivanix.kuaiya.web.ui.mine

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment

class MineActivity : FragmentWrapperActivity() {

    override fun createFragment(): BaseFragment {
        return MineFragment()
    }

    override fun getFragmentTag(): String {
        return "MineFragment"
    }
}
