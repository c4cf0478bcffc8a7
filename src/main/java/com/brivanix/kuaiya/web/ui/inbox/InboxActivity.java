/*
 * Wraps InboxAllFragment in a single-fragment activity under a fixed tag. launch opens it only
 * after write access to external storage is granted, passing inbox position 0. A denial leaves the
 * caller where it was.
 */
package com.brivanix.kuaiya.web.ui.inbox;

import android.Manifest;
import android.content.Intent;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class InboxActivity extends FragmentWrapperActivity {

    public static void launch(final BaseActivity activity) {
        // The storage explanation string is passed along with the permission request; the inbox is
        // started only from onGranted.
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_explain_external_storage_inbox, new PermissionCallback() {
            @Override
            public void onGranted(String... permissions) {
                Intent intent = new Intent(activity, InboxActivity.class);
                intent.putExtra("intent_data_inbox_pos", 0);
                activity.startActivityWithAnim(intent, 12);
            }

            @Override
            public void onDenied(String... permissions) {

            }
        });
    }

    @Override
    protected BaseFragment createFragment() {
        return new InboxAllFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "InboxAllFragment";
    }
}
