/*
 * Shared base for both tabs of the archive screen. It labels the two title tabs, hands tab clicks
 * to the parent fragment, and puts the tab view back as the title's custom view on resume and
 * after a search is cancelled. A tab reset its state whenever it is hidden.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.inbox.detail.media.InboxMediaFragment;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

public class InboxZipBaseFragment extends InboxMediaFragment {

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
    public void onSearchCancelled() {
        super.onSearchCancelled();
        titleView.setCustomTitleView(titleTabView);
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        titleTabView.setLeftButtonText(R.string.comm_archive);
        titleTabView.setRightButtonText(R.string.comm_unzipped);
        // The parent fragment must implement TitleTabViewListener, or this cast throws.
        titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
    }

    @Override
    protected boolean isTabEnabled() {
        return true;
    }
}
