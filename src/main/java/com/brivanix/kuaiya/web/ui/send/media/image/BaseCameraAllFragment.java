/*
 * Sets up the shared three-tab title strip for the all-images and camera pages. It sizes the
 * strip, labels the tabs all, camera and gallery, and passes tab clicks to the parent fragment. In
 * pick mode the left title reads back instead of send, and the title is hidden.
 */
package com.brivanix.kuaiya.web.ui.send.media.image;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

/**
 * 拍摄-所有
 *
 */
public class BaseCameraAllFragment extends SendImageGridFragment {

    @Override
    protected String getTitleLeft() {
        String title;
        // pickImage is read from the intent by SendImageGridFragment.readIntentExtras, so that
        // method must run before this one for the label to match the mode.
        if (pickImage) {
            title = getString(R.string.comm_back);
        } else {
            title = getString(R.string.comm_send);
        }
        return title;
    }

    @Override
    protected boolean isTitleShown() {
        return !pickImage;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        // 设置宽度固定为3等分
        titleTabView.setWidthPx((int) getResources().getDimension(R.dimen.titletabview_width_3_tabs));
        titleTabView.setLeftButtonText(R.string.comm_all);
        titleTabView.setMiddleButtonText(R.string.comm_camera);
        titleTabView.setRightButtonText(R.string.comm_gallery);
        // The cast requires the parent fragment to implement TitleTabViewListener; any other
        // parent throws ClassCastException here.
        titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
    }

    @Override
    protected boolean isTabEnabled() {
        return true;
    }

    @Override
    protected int getSendPosForSend() {
        return 1;
    }
}
