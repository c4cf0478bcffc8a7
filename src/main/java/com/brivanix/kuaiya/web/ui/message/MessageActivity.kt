/*
 * Shows MessageFragment inside the fragment-wrapper activity, under the tag "MessageFragment" and
 * with finish animation type 22.
 */
package com.brivanix.kuaiya.web.ui.message

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment

class MessageActivity : FragmentWrapperActivity() {
    override fun createFragment(): BaseFragment {
        return MessageFragment()
    }

    override fun getFragmentTag(): String {
        return "MessageFragment"
    }

    override fun getFinishAnimationType(): Int {
        return 22
    }
}
