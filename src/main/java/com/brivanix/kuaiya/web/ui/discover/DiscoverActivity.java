/*
 * Hosts a DiscoverFragment under the tag "DiscoverFragment". start launches it for a result with
 * the caller's request code and logs two analytics events, the second carrying the given app name.
 */
package com.brivanix.kuaiya.web.ui.discover;

import android.content.Intent;

import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class DiscoverActivity extends FragmentWrapperActivity {

    public static void start(BaseActivity activity, int requestCode, String appName) {
        Intent intent = new Intent(activity, DiscoverActivity.class);
        activity.launchActivityForResult(intent, requestCode);
        EventLogger.logEvent("admob_goto_recapp");
        EventLogger.logEvent("admob_goto_recapp_activity", appName);
    }

    @Override
    protected BaseFragment createFragment() {
        return new DiscoverFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "DiscoverFragment";
    }
}
