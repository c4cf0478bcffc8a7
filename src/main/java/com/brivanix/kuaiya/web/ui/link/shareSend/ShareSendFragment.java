/*
 * Sets up the share-send link screen's title bar: a finish-text left button without an icon, the
 * send-file title and a privacy icon on the right. The title's back click calls exitLink directly,
 * without the sendPending check done in handleBackPressed, and the menu click opens the privacy
 * page.
 */
package com.brivanix.kuaiya.web.ui.link.shareSend;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

public class ShareSendFragment extends BaseShareSendFragment implements BackPressHandler {
    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setLeftButtonText(R.string.comm_finish);
        titleView.setLeftIconVisible(false);
        titleView.setTitle(R.string.comm_send_file);
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_titleview_privacy, R.color.titleview_icon_color));
    }

    @Override
    public void onBackClick() {
        exitLink();
    }

    @Override
    public void onMenuClick() {
        openPrivacy();
    }
}
