/*
 * Shows saved image files from CaptureRecordViewModel in a grid that is always in pick mode, and
 * returns the ones the user checks to the caller. The view model's LiveData list reaches the grid
 * through updateList, and loadData asks the view model to reload it. Tapping an item toggles its
 * selection and rewrites the count in the subtitle, and the title button selects or clears
 * everything. Confirm finishes with the absolute paths of the selected files, or cancels when
 * nothing is selected. Multi-delete asks first, then removes the files from the grid and from disk
 * and reports the file change.
 */
package com.brivanix.kuaiya.web.ui.gif.captureRecord;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;
import com.brivanix.kuaiya.web.ui.base.photo.UiGridPhotoFragment;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil;

import java.io.File;
import java.util.ArrayList;

public class CaptureRecordFragment extends UiGridPhotoFragment<File> {

    /**
     * Stays null until initTitleView assigns it, and String.format throws on a null format, so the
     * title view must be set up before any selection callback or refreshActionBar runs.
     */
    private String selectCountFormat;

    //放置针对这个Fragment的ViewModel
    private CaptureRecordViewModel viewModel;

    @Override
    protected void initTitleView() {
        super.initTitleView();

        titleView.setLeftButtonText(R.string.comm_back);
        titleView.setLeftIconVisible(false);
        titleView.setTitle(R.string.comm_capture_record);
        // Read once here because refreshActionBar and the adapter's toggle callback both format the
        // selection count with it.
        selectCountFormat = getString(R.string.comm_select_num);
        titleView.setSubTitleVisible(true);
    }

    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        // isPickMode is overridden below to return true, so the subtitle and select-all button are
        // visible every time this runs.
        boolean isPick = isPickMode();
        // In pick mode the selection subtitle and the right select-all button are shown.
        titleView.setSubTitleVisible(isPick);
        titleView.setSubTitle(String.format(selectCountFormat, adapter.getSelectedCount()));
        titleView.setRightButtonVisible(isPick);
        titleView.setSelectAllChecked(adapter.isAllSelected());
    }

    @Override
    public void onMenuClick() {
        // Acts as a select-all toggle: with every item checked it clears the selection, and
        // otherwise (a partial selection included) it selects all. The title and bottom view are
        // then refreshed so the count and the checkbox match.
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
        refreshActionBar();
        updateBottomView();
    }

    @Override
    public String getFooterText() {
        return TextFooterUtil.getText(2, adapter.getDataCount());
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        bottomView.addItemView(1, 13);
        bottomView.addItemView(2, 7);
    }


    @Override
    protected void onConfirmClick() {
        // With zero items chosen the result is RESULT_CANCELED with no data, and CreateGifFragment
        // only acts on request 102 when the result is RESULT_OK, so nothing is added there.
        if (adapter.getSelectedCount() == 0) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            ArrayList<String> selectedList = new ArrayList<>();
            for (File file : adapter.getSelectedItems()) {
                selectedList.add(file.getAbsolutePath());
            }
            // This key must match the one CreateGifFragment.handleHistoryResult reads the path
            // list from.
            data.putStringArrayListExtra("intent_data_history_list", selectedList);
            getActivity().setResult(Activity.RESULT_OK, data);
            EventLogger.logEvent("capturehistory_sure");
        }
        // The activity finishes in both branches, so confirming always closes the screen.
        getActivity().finish();
    }

    @Override
    protected boolean hasBottomView() {
        return true;
    }

    @Override
    public boolean isPickMode() {
        return true;
    }

    @Override
    protected void onMultiDelete() {
        MessageDialog.MessageDialogBuilder b = new MessageDialog.MessageDialogBuilder(getActivity());
        b.setTitle(R.string.comm_delete);
        b.setMessage(String.format(getString(R.string.comm_sure_to_delete_items), getString(R.string.comm_image)));
        b.setNegativeButton(R.string.comm_cancel, null);
        b.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog(R.string.comm_deleting, true);
                // The selection is copied before removeSelected runs, so the set of files to
                // delete from disk is fixed whatever removeSelected does to the selected
                // collection.
                ArrayList<File> selectedFiles = new ArrayList<>(adapter.getSelectedItems());
                adapter.removeSelected();
                for (File file : selectedFiles) {
                    FileUtils.deleteFile(file, true);
                }

                // needsRefresh is set and onItemsDeleted called after the adapter has already
                // dropped the items, so both see the reduced list.
                needsRefresh = true;
                onItemsDeleted();
                EventLogger.logEvent("capturehistory_delete");
                hideProgressDialog();

                // Runs only after every selected file has been passed to FileUtils.deleteFile.
                SendFileChangeReport.INSTANCE.notifyFileChanged();
            }
        });
        b.show();
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setImage(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_gallery, R.color.emptyview_icon_color), getEmptyIconWidth(), getEmptyIconHeight());
        emptyView.setTitle(R.string.capture_record_empty_title);
        emptyView.setDesc(R.string.capture_record_empty_desc);
    }

    @Override
    protected boolean shouldShowAllPreview() {
        return true;
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // The anonymous loader sends selection toggles back to the fragment and opens the preview
        // at the tapped position. It reports select mode as always on.
        GlidePhotoLoader adpater = new GlidePhotoLoader(getActivity()) {

            @Override
            public void onItemSelectToggled(int pos, File item, boolean isSelected) {
                // The subtitle is rewritten directly after each toggle, using the same format as
                // refreshActionBar.
                CaptureRecordFragment.this.toggleItemSelected(pos, item);
                resetSelectionIfNeeded(isSelected);
                CaptureRecordFragment.this.titleView.setSubTitle(String.format(CaptureRecordFragment.this.selectCountFormat,
                        CaptureRecordFragment.this.adapter.getSelectedCount()));
            }

            @Override
            public void onItemSelectionChanged(int pos, boolean enable) {
                // The enable flag is not consulted, so every selection-change callback opens the
                // preview at that position.
                CaptureRecordFragment.this.showPreview(pos);
            }

            @Override
            public boolean isSelectMode() {
                return true;
            }
        };
        adpater.setCheckMode(true);
        return adpater;
    }

    @Override
    protected void initViewModel() {
        // ViewModelProviders.of(getActivity()) scopes the view model to the activity, so the
        // factory, and with it this ViewModelInfo, is used only when no CaptureRecordViewModel
        // exists yet for that activity.
        ViewModelInfo info = new ViewModelInfo();
        info.limit = 500;
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new CaptureRecordViewModel(info);
            }
        }).get(CaptureRecordViewModel.class);
        // With the fragment as lifecycle owner, LiveData delivers lists only while the fragment is
        // started and drops the observer when it is destroyed.
        viewModel.getDataList().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    protected boolean onBackKeyPressed() {
        Activity activity = getActivity();
        // getActivity() can return null once the fragment is detached, so the result is set and
        // the activity finished only when one is present.
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        return true;
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_back;
    }

    @Override
    protected void loadData() {
        // Does nothing until initViewModel has assigned the view model.
        if (viewModel != null) {
            viewModel.reload();
        }
    }
}
