/*
 * Marks the left (all) tab as selected, and fills the empty view's description with the send-empty
 * text, formatted with the image label.
 */
package com.brivanix.kuaiya.web.ui.send.media.image;

import com.brivanix.kuaiya.web.R;

/**
 * 拍摄-所有
 *
 */
public class SendImageAllFragment extends BaseCameraAllFragment {
    @Override
    public void initTitleTab() {
        super.initTitleTab();
        titleTabView.selectLeftButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The selection is set again on every show or hide, so the shared strip points back at
        // this tab after a sibling page selected its own.
        titleTabView.selectLeftButton();
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setDesc(String.format
                (getString(R.string.send_empty_desc), getString(R.string.comm_image)));
    }
}
