/*
 * Folder-browsing variant of the send screen. It turns off the header, sorting and multi-select,
 * and swaps the right title button for a menu image shown only while the list has items. Its
 * adapter is a FileListAdapter built with the send position and check mode turned off.
 */
package com.brivanix.kuaiya.web.ui.send.media.file;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.base.SendMediaFragment;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

import java.io.File;

public abstract class BaseSendFolderFragment extends SendMediaFragment<File> {

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setRightButtonVisible(false);
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_menu, R.color.titleview_icon_color));
        titleView.showRightImageView(true);
    }

    @Override
    protected void refreshActionBar() {
        if (adapter.isEmpty()) {
            titleView.showRightImageView(false);
        } else {
            titleView.showRightImageView(true);
        }
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        FileListAdapter adapter = new FileListAdapter(getActivity(), sendPos);
        adapter.setCheckMode(false);
        return adapter;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected boolean isSortEnabled() {
        // With sorting off, initSortMenu returns right after its super call, so no sort button or
        // popup is set up.
        return false;
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.de;
    }

    @Override
    protected boolean supportsMultiSelect() {
        // With multi-select off, initBottomView adds no items and updateBottomView returns at
        // once.
        return false;
    }
}
