/*
 * Hosts the archive screen with an archive tab on the left, an unzipped-files tab on the right and
 * no middle tab. readIntentExtras reads whether to open on the right tab, and it must run before
 * initDefault, which otherwise keeps the base default. After an extraction on the left tab,
 * onUnzipSuccess points the right fragment at the destination, marks it for refresh and then
 * switches to it.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.PreviewTitleTabFragment;

public class InboxZipTabFragment extends PreviewTitleTabFragment {

    private boolean gotoUnzip;

    @Override
    protected BaseFragment createLeftFragment() {
        return new InboxZipFragment();
    }

    @Override
    protected BaseFragment createMiddleFragment() {
        return null;
    }

    @Override
    protected BaseFragment createRightFragment() {
        return new InboxUnzipFragment();
    }

    @Override
    public void readIntentExtras() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent it = activity.getIntent();
            if (it != null) {
                gotoUnzip = it.getBooleanExtra("intent_data_goto_unzip", false);
            }
        }
    }

    @Override
    public void initDefault() {
        if (gotoUnzip) {
            onRightTabSelected();
        } else {
            super.initDefault();
        }
    }

    /**
     * Assumes the right fragment exists and is an InboxUnzipFragment; the tab is selected only
     * after its state has been updated.
     */
    public void onUnzipSuccess(String tag) {
        ((InboxUnzipFragment)getRightFragment()).setUnzipSuccess(tag);
        ((InboxUnzipFragment)getRightFragment()).markNeedsRefresh();

        onRightTabSelected();
    }
}
