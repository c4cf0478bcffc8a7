/*
 * Hosts ShareSendFragment as the single content of a FragmentWrapperActivity, supplying the tag
 * and the factory method the wrapper uses to create it.
 */
package com.brivanix.kuaiya.web.ui.link.shareSend;

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class LinkAndSendActivity extends FragmentWrapperActivity {
    @Override
    protected String getFragmentTag() {
        return "ShareSendFragment";
    }

    @Override
    protected BaseFragment createFragment() {
        return new ShareSendFragment();
    }
}
