/*
 * Shows unused APKs as a tab inside its parent, which it casts to SendCleanTabFragment and calls
 * for SD card size views and size refreshes. A tip header shows the count and total size of the
 * listed files. A title tab with APK and big-file buttons reports tab switches to the parent, and
 * sort, select-all and ads are turned off. Because of its class, the inherited view model is built
 * with useAllApks set.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.apk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.clean.SendCleanTabFragment;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

import java.io.File;
import java.util.ArrayList;

public class SendUnusedApkFragment extends SendApkFragment {

    private TextView tipTextView;

    @Override
    protected void initPathHeader() {
        super.initPathHeader();
        // The tip view is added to pathHeader and filled in by updateTipText.
        tipTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_comm_top_tip,
                pathHeader, false);
        pathHeader.addView(tipTextView);
    }

    @Override
    protected void refreshFileStats() {
        super.refreshFileStats();
        // Each stats refresh logs the clean-type event with "apk" and asks the parent to refresh
        // its SD card sizes.
        EventLogger.logEvent("upload_clean_type", "apk");

        getSendCleanTabFragment().refreshSdcardSizes();
    }

    @Override
    public void updateTipText() {
        super.updateTipText();

        ArrayList<File> files = adapter.getData();
        // The count and total size come from the adapter data. For example, three files of 4 MB
        // each give a count of 3 and a 12 MB total, which is passed through formatSize.
        long size = FileUtils.getTotalSize(files);
        tipTextView.setText(String.format(getString(R.string.send_clean_unused_apk_tip),
                files.size(), FileUtils.formatSize(size)));

        // The bottom bar is shown only when there are rows to act on and hidden when the list is
        // empty.
        if (adapter.isEmpty()) {
            setBottomViewVisible(false);
        } else {
            setBottomViewVisible(true);
        }
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_file_apk,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_apk)),
                getString(R.string.send_clean_unused_apk_empty_desc));
    }

    @Override
    protected void addSdcardSizeView() {
        super.addSdcardSizeView();
        // The size layout belongs to the parent. It is added to topLayout at full width, and
        // topLayout is then shown.
        View view = getSendCleanTabFragment().getUnusedApkSdcardSizeLayout();
        topLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topLayout.setVisibility(View.VISIBLE);
    }

    private SendCleanTabFragment getSendCleanTabFragment() {
        // Assumes the parent fragment is a SendCleanTabFragment; any other parent throws
        // ClassCastException.
        return (SendCleanTabFragment) getParentFragment();
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected int getRecyclerViewPaddingBottomInEdit() {
        return 0;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();

        titleTabView.setLeftButtonText(com.brivanix.kuaiya.web.R.string.comm_apk);
        titleTabView.setRightButtonText(com.brivanix.kuaiya.web.R.string.comm_file_big);
        titleTabView.selectLeftButton();
        // The parent receives tab switches, so it must implement TitleTabViewListener.
        titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Whenever the hidden state changes, the tab is reset to the APK button.
        titleTabView.selectLeftButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the tab view into the title bar after the base resume has run.
        titleView.setCustomTitleView(titleTabView);
    }

}
