/*
 * Left, archive tab: keeps the left button selected when shown, and after a successful extraction
 * passes the destination to the parent InboxZipTabFragment instead of opening it here.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip;

import android.support.v4.app.Fragment;

public class InboxZipFragment extends InboxZipBaseFragment {
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (titleTabView != null) {
            titleTabView.selectLeftButton();
        }
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        titleTabView.selectLeftButton();
    }

    @Override
    protected void gotoUnzipDetail(String tag) {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // Assumes the parent is InboxZipTabFragment; any other parent makes this cast throw.
            InboxZipTabFragment tabFragment = (InboxZipTabFragment) fragment;
            tabFragment.onUnzipSuccess(tag);
        }
    }

}
