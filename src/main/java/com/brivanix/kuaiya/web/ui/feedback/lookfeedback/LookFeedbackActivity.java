/*
 * Screen that only wraps LookFeedbackFragment, supplying a new fragment instance and its tag
 * "LookFeedbackFragment" to FragmentWrapperActivity.
 */
package com.brivanix.kuaiya.web.ui.feedback.lookfeedback;

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class LookFeedbackActivity extends FragmentWrapperActivity {
    @Override
    protected String getFragmentTag() {
        return "LookFeedbackFragment";
    }

    @Override
    protected BaseFragment createFragment() {
        return new LookFeedbackFragment();
    }
}
