/*
 * Supplies CaptureRecordFragment as the content of this wrapper activity, along with the fixed tag
 * string returned for that fragment.
 */
package com.brivanix.kuaiya.web.ui.gif.captureRecord;

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class CaptureRecordActivity extends FragmentWrapperActivity {

    @Override
    protected BaseFragment createFragment() {
        return new CaptureRecordFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "CaptureRecordFragment";
    }
}
