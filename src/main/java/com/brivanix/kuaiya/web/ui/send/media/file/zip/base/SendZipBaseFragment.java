package com.brivanix.kuaiya.web.ui.send.media.file.zip.base;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

/**
 * Shared base for the archive and unzipped tabs. Tab clicks go to the parent fragment.
 */
public class SendZipBaseFragment extends SendFileFragment {


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Tab state is saved on hide, and onResume rebinds and syncs it.
            saveTabState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTabHelper.bindTabView(titleTab);
        titleTabHelper.syncTabView(titleTab);
    }

    @Override
    protected void initTitleTab() {


        super.initTitleTab();
        titleTab.setLeftButtonText(R.string.comm_archive);
        titleTab.setRightButtonText(R.string.comm_unzipped);
        // The parent must implement TitleTabViewListener, or this cast throws.
        titleTab.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
    }

    @Override
    protected boolean isZipPage() {
        return true;
    }

}
