/*
 * Shared base for both zip tabs: labels the two title-tab buttons, sets the tab view as the custom
 * title on each resume, and resets state whenever the fragment is hidden.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip.base;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

public class SendZipBaseFragment extends SendFileFragment {


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            resetState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        titleView.setCustomTitleView(titleTabView);
    }

    @Override
    protected void initTitleTab() {


        super.initTitleTab();
        titleTabView.setLeftButtonText(R.string.comm_archive);
        titleTabView.setRightButtonText(R.string.comm_unzipped);
        // The parent fragment receives tab clicks and must implement TitleTabViewListener, or this
        // cast throws.
        titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
    }

    @Override
    protected boolean isTabEnabled() {
        return true;
    }

}
