/*
 * Base for the send-media list screens. It reads launch extras: the send position, whether the
 * screen was opened from the "mine" entry, and a record media list or folder path. These choose
 * the title text, the accent colour, the sort entries, the footer, the item height and the
 * empty-view text. Loading and re-sorting go through the view model: loadData and onResume request
 * a refresh, and the sort popup and search box push the sort type and the keyword into it. Every
 * selection change clears or edits the adapter first, then calls refreshActionBar and
 * updateBottomView so the title bar and bottom bar match the adapter.
 */
package com.brivanix.kuaiya.web.ui.send.media.base;

import android.content.Intent;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.fragment.BottomAdFragment;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.fragment.titletab.TitleTabFragment;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.searchview.DmSearchView;

import java.io.File;
import java.util.ArrayList;

public abstract class SendMediaFragment<T> extends BottomAdFragment<T> {

    /**
     * Send position taken from the launch intent, or -1 when absent. It picks the colour, item
     * height, footer, the extra sort entry at 6 and the popup's starting index.
     */
    protected int sendPos;

    protected boolean hasRecordMediaList;
    protected ArrayList<String> recordMediaList;
    protected boolean hasRecordFolderPath;
    protected String recordFolderPath;

    private boolean isFromMe;

    protected SendBaseViewModel<? extends SendBaseVMInfo, ?> viewModel;

    @Override
    public void readIntentExtras() {
        // Extras must be read before the title and sort menu are built, because getTitleLeft,
        // getSortItemList and initSortMenu all read the fields set here.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            sendPos = intent.getIntExtra("intent_data_send_pos", -1);
            isFromMe = intent.getBooleanExtra("intent_data_is_from_me", false);

            recordMediaList = intent.getStringArrayListExtra("intent_data_record_media_list");
            // The flag is only ever set to true here, so a list passed once keeps the screen in
            // record mode. An empty list still counts, because only null is checked.
            if(recordMediaList != null) {
                hasRecordMediaList = true;
            }

            recordFolderPath = intent.getStringExtra("intent_data_record_folder_path");
            // A missing path is stored as an empty string so later code never sees null;
            // hasRecordFolderPath is then true only for a non-empty path.
            if(recordFolderPath == null) {
                recordFolderPath = "";
            }
            hasRecordFolderPath = !TextUtils.isEmpty(recordFolderPath);
        }
    }

    @Override
    public void prepareLoad() {
        // The sort type is set back to time (1, logged as "time") before every load, so a sort
        // chosen earlier does not carry into a fresh load.
        resetSortType();
        super.prepareLoad();
    }

    protected void resetSortType() {
        sortType = 1;
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setLeftButtonText(getTitleLeft());
        titleView.showTitle(isTitleShown());

        // Inside a tab page, both title buttons are hidden and no plain title is set, because
        // refreshActionBar shows the tab strip as the title instead.
        if (isInTitleTab()) {
            titleView.setLeftButtonVisible(false);
            titleView.setRightButtonVisible(false);
        } else {
            titleView.setTitle(getTitle());
        }
    }

    protected String getTitleLeft() {
        // The order sets precedence: opening from "mine" wins over a record source, and the plain
        // send label is the fallback.
        if(isFromMe) {
            return getString(R.string.comm_mine);
        }
        if(hasRecordSource()) {
            return getString(R.string.comm_sendrecord);
        }
        return getString(R.string.comm_send);
    }

    protected boolean hasRecordSource() {
        return hasRecordMediaList || hasRecordFolderPath;
    }

    protected boolean isInTitleTab() {
        return isInTabPage();
    }

    protected String getTitle() {
        return "";
    }

    @Override
    public int getTitleLeftId() {
        return 0;
    }

    @Override
    protected void refreshActionBar() {
        if (!isInTitleTab()) {
            // The subtitle shows the selected count, for example 3 selected items fill the format
            // argument with 3. It is skipped in tab mode, where the tab strip takes the title
            // area.
            String selectText = getResources().getString(R.string.comm_select_num);
            titleView.setSubTitle(String.format(selectText, adapter.getSelectedCount()));
        }

        if (adapter.isEmpty()) {
            // On an empty list the right button stays only when sorting is enabled and
            // keepsRightButtonWhenEmpty returns true; select-all is hidden either way.
            if ((!isSortEnabled() || !keepsRightButtonWhenEmpty())) {
                titleView.setRightButtonVisible(false);
            }
            titleView.setSelectAllVisible(false);
        } else {
            titleView.setRightButtonVisible(true);
            titleView.setSelectAllVisible(true);
            titleView.setSelectAllChecked(adapter.isAllSelected());
        }

        // Tab mode hides the right button whatever the empty check above decided. The strip comes
        // from this fragment's own titleTabView, or else from a parent TitleTabFragment.
        if (isInTitleTab()) {
            titleView.setRightButtonVisible(false);
            if (titleTabView != null) {
                titleView.setCustomTitleView(titleTabView);
                titleView.setCustomTitleView(titleTabView);
            } else if (getParentFragment() instanceof TitleTabFragment) {
                titleView.setCustomTitleView(((TitleTabFragment) getParentFragment()).getTitleTabView());
                titleView.setCustomTitleView(((TitleTabFragment) getParentFragment()).getTitleTabView());
            }
        } else {
            titleView.resetCustomTitleView();
        }

    }

    @Override
    public void toggleSelectAll() {
        // All selected means the next toggle clears the selection; any other state, including none
        // selected, selects everything.
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }

        refreshActionBar();
        updateBottomView();
    }

    @Override
    protected void initSortMenu() {
        super.initSortMenu();

        // super runs first, so the base menu setup still happens when this screen turns sorting
        // off or hides the preview.
        if (!isSortEnabled() || !isPreviewShown()) {
            return;
        }

        searchView.showRightImageButton(true);
        searchView.setRightImageButton(DmSearchView.getSortDrawable());
        // The popup opens with name (index 0) marked for send position 0, and with time (index 1)
        // marked for every other position.
        int index = sendPos == 0 ? 0 : 1;
        searchView.initPopupWindow(R.string.comm_sort_order, getSortItemList(), index, new OnItemSelectListener() {
            @Override
            public void onItemSelected(int i) {
                // The popup index maps one-to-one onto sortType, in the order of getSortItemList.
                // Choosing the sort already in use returns early, so nothing reloads and no event
                // is logged.
                if(i == 0) {
                    if(sortType == 0) {
                        return;
                    }
                    sortType = 0;
                } else if(i == 1) {
                    if(sortType == 1) {
                        return;
                    }
                    sortType = 1;
                } else if(i == 2) {
                    if(sortType == 2) {
                        return;
                    }
                    sortType = 2;
                } else if(i == 3) {
                    if(sortType == 3) {
                        return;
                    }
                    sortType = 3;

                    // Only the install-state sort, which exists only at send position 6, shows a
                    // progress dialog; onDataLoaded hides it after the reload.
                    showProgressDialog(R.string.comm_sorting, true);
                }
                applySortType();

                // The list is marked for refresh, and the event is logged with the key from
                // SortKeyMapper, for example sortType 2 logs "size".
                needsRefresh = true;
                EventLogger.logEvent("upload_sort_type", SortKeyMapper.toSortKey(sortType));
            }
        });
    }


    private void applySortType() {
        // A null view model makes this a no-op; sortType itself is already updated by the caller.
        if(viewModel != null) {
            viewModel.setSortType(sortType);
        }
    }

    @Override
    protected void onDataLoaded(boolean refresh, boolean isEmpty) {
        super.onDataLoaded(refresh, isEmpty);
        // sorting by install state shows a loading dialog that is closed once the list is reloaded
        if(sendPos == 6 && sortType == 3) {
            hideProgressDialog();
        }
    }

    /**
     * Whether the right title button stays visible on an empty list (sorting must be on too).
     */
    protected boolean keepsRightButtonWhenEmpty() {
        return false;
    }

    protected ArrayList<PopupItem> getSortItemList() {
        // The order of these entries has to match the sortType values 0, 1, 2 and 3 used in
        // initSortMenu's listener. A fourth entry, install state, is added only at send position
        // 6.
        ArrayList<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(new PopupItem(R.drawable.vc_sort_by_name, R.color.dmlistpopupwindow_icon_color, R.string.comm_file_name));
        popupItems.add(new PopupItem(R.drawable.vc_sort_by_time, R.color.dmlistpopupwindow_icon_color, R.string.comm_sort_by_time));
        popupItems.add(new PopupItem(R.drawable.vc_sort_by_size, R.color.dmlistpopupwindow_icon_color, R.string.comm_sort_by_size));

        if (sendPos == 6) {
            popupItems.add(new PopupItem(R.drawable.vc_comm_apk, R.color.dmlistpopupwindow_icon_color, R.string.comm_apk_install_state));
        }

        return popupItems;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected boolean isPreviewShown() {
        return true;
    }

    protected boolean isTitleShown() {
        return true;
    }

    @Override
    protected boolean isSortEnabled() {
        return true;
    }

    @Override
    protected boolean supportsMultiSelect() {
        return true;
    }

    @Override
    public void onSearchOpened() {
        super.onSearchOpened();
        EventLogger.logEvent("upload_search");
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        super.onSearchTextChanged(keyword);
        if(viewModel != null) {
            viewModel.setSearchKey(keyword);
        }
    }

    @Override
    public void clearSelection() {
        adapter.clearSelection();
    }

    @Override
    public void clearSelectionIfSearching() {
        super.clearSelectionIfSearching();
        if (searchView.hasInputKey()) {
            adapter.clearSelection();
        }
    }

    @Override
    protected int getListItemHeight() {
        // Send positions 3 and 10 use a fixed height of 74; every other position keeps the base
        // height.
        if (sendPos != 3 && sendPos != 10) {
            return super.getListItemHeight();
        }
        return 74;
    }

    @Override
    public boolean isFooterEnabled() {
        // The footer is turned off only for send positions 5 and 11.
        return sendPos != 5 && sendPos != 11;
    }

    @Override
    public String getFooterText() {
        // The footer text is built from the footer type (1 unless a subclass overrides it) and the
        // adapter's data count.
        return com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil.getText(getListFooterType(), adapter.getDataCount());
    }

    protected int getListFooterType() {
        return 1;
    }

    @Override
    protected int getRecEnterViewColorId() {
        // blue_500 is the default, so any position without a case, such as -1, 5, 8 or 11, also
        // gets blue.
        int colorId = R.color.blue_500;
        switch (sendPos) {
            case 0:
                colorId = R.color.blue_500;
                break;
            case 1:
            case 13:
                colorId = R.color.amber_700;
                break;
            case 2:
            case 12:
                colorId = R.color.red_500;
                break;
            case 3:
            case 10:
                colorId = R.color.indigo_500;
                break;
            case 4:
                colorId = R.color.deep_purple_500;
                break;
            case 6:
                colorId = R.color.green_500;
                break;
            case 7:
                colorId = R.color.orange_500;
                break;
            case 9:
                colorId = R.color.blue_500;
                break;

        }
        return colorId;
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        // The bottom bar gets items only on screens that allow multi-select; the more-actions list
        // is attached to the bar with them.
        if (supportsMultiSelect()) {
            bottomView.addItemView(1, 0);
            bottomView.addItemView(2, 1);
            bottomView.addItemView(3, 7);
            bottomView.addItemView(4, 14);
            bottomView.setMoreActionList(getMoreActionList());
        }
    }

    protected ArrayList<Integer> getMoreActionList() {
        ArrayList<Integer> menuIds = new ArrayList<>();
        menuIds.add(2);
        menuIds.add(3);
        return menuIds;
    }

    @Override
    protected void updateBottomView() {
        // Without multi-select, both the base bottom-bar update and refreshEnterView are skipped.
        if (!supportsMultiSelect()) {
            return;
        }
        super.updateBottomView();

        refreshEnterView();
    }

    protected void showAdView() {
        // Each of these three actions resets the selection and the bars the same way, and only the
        // logged event name differs.
        resetAndRefresh();
        EventLogger.logEvent("upload_multi_qr_share");
    }

    protected void hideAdView() {
        resetAndRefresh();
        EventLogger.logEvent("upload_multi_bluetooth_send");
    }

    protected void shareFiles() {
        resetAndRefresh();
        EventLogger.logEvent("upload_share");
    }

    protected void resetAndRefresh() {
        // The selection is cleared first so that the title subtitle and the bottom bar, refreshed
        // next, read the emptied selection.
        adapter.clearSelection();
        refreshActionBar();
        updateBottomView();
    }

    protected boolean ensureFilesAccessible(ArrayList<File> files) {
        // Returns true after opening the file-management settings when any file still needs
        // authorisation, and false when sending can go ahead. The host activity must be a
        // BaseActivity, or the cast fails.
        if (SdCardAuth.anyNeedsAuthorization(files)) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return true;
        }
        return false;
    }

    protected void startSendAnim() {
        // One animation config is built for all selected positions, with the header count passed
        // so list positions can be offset. showSendEffect does the same for one position.
        ViewFlyAnimator.flyToTarget(new ListConfig(getActivity(), recyclerView, getHeaderCount(), getSendEffectAnimViewId(), adapter.getSelectedPositions()));
    }

    protected void showSendEffect(int position) {
        ViewFlyAnimator.flyToTarget(new ListConfig(getActivity(), recyclerView, getHeaderCount(), getSendEffectAnimViewId(), position));
    }

    /**
     * -1 by default; subclasses return the view id the fly animation starts from.
     */
    protected int getSendEffectAnimViewId() {
        return -1;
    }

    protected void showSendingToast() {
        ToastUtil.show(R.string.comm_sending);
    }

    @Override
    public void onResume() {
        // The refresh is requested before super.onResume. It is skipped when a record media list
        // was passed in.
        if (!hasRecordMediaList && viewModel != null) {
            viewModel.requestRefresh();
        }
        super.onResume();
    }

    @Override
    protected void loadData() {
        if (viewModel != null) {
            viewModel.requestRefresh();
        }
    }

    protected void showEmptyView(int emptyDrawableId, String emptyText, String emptyDescText) {
        // The tinted image is sized 70 by 70 and placed 24dp above the text.
        emptyView.setImage(DrawableUtils.getTintedDrawable(emptyDrawableId, R.color.emptyview_icon_color), 70, 70);
        emptyView.setTitle(emptyText);
        // The description line is set only when the screen has no record source.
        if(shouldShowEmptyDesc()) {
            emptyView.setDesc(emptyDescText);
        }
        emptyView.setImageMarginBottom(DimensionUtil.dpToPx(24));
    }

    private boolean shouldShowEmptyDesc() {
        return !hasRecordSource();
    }
}
