/*
 * Hosts the zip screen as a title-tab container with the archive list on the left, the
 * unzipped-files list on the right and no middle tab. If the launching intent carries the
 * goto-unzip flag, initDefault opens the right tab instead of the default one. After the left tab
 * finishes an unzip, onUnzipSuccess hands the output path to the right fragment, marks it for
 * refresh and switches to it.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.kuaiya.web.ui.send.media.file.zip.unzip.SendUnZipFragment;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.PreviewTitleTabFragment;

public class SendZipTabFragment extends PreviewTitleTabFragment {

    private boolean gotoUnzip;

    @Override
    public void readIntentExtras() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                gotoUnzip = intent.getBooleanExtra("intent_data_goto_unzip", false);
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

    @Override
    protected BaseFragment createMiddleFragment() {
        return null;
    }

    @Override
    protected BaseFragment createLeftFragment() {
        return new SendZipFragment();
    }

    @Override
    protected BaseFragment createRightFragment() {
        return new SendUnZipFragment();
    }

    public void onUnzipSuccess(String path) {
        ((SendUnZipFragment) getRightFragment()).setUnzipSuccess(path);
        ((SendUnZipFragment) getRightFragment()).markNeedsRefresh();
        onRightTabSelected();
    }
}
