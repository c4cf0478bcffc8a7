/*
 * Shows the upload records in a selectable list and lets the user open, resend, unzip or delete
 * them, either one at a time from the long-press menu or in bulk from the bottom bar. Records come
 * from a SendRecordViewModel scoped to the host activity: its LiveData feeds updateList, and
 * loadData asks it to refresh. Opening a record launches an app, previews a file through
 * previewRecord and getPreviewList, or starts SendMediaActivity with request code 11. Resends and
 * deletions first update the adapter and action bar on the calling thread, then hand a copied list
 * to UploadManager on TaskExecutor.
 */
package com.brivanix.kuaiya.web.ui.send.record;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.fragment.BottomAdFragment;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.record.preview.SendRecordPreviewFragment;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The base class routes each long-press menu choice to the onMenu* hooks below with the clicked
 * record passed as an Object, so each hook casts it back to UploadItem.
 */
public class SendRecordFragment extends BottomAdFragment {

    /**
     * Created in initViewModel; loadData checks it for null because it may run before the model
     * exists.
     */
    private SendRecordViewModel recordViewModel;
    /**
     * Set by openRecord just before showPreview(0), then read by getPreviewList and by the
     * preview's send listener on a worker thread.
     */
    private UploadItem previewRecord;//预览的记录项
    /**
     * Cleared after the first completed load in onLoadingChanged, so the preselection happens only
     * once.
     */
    private boolean selectUnsendMode;//是否选中未发送的记录

    @Override
    protected void onMenuSend(Object object) {
        UploadItem item = (UploadItem) object;
        sendRecord(item);
    }

    @Override
    protected void onMenuOpen(Object object) {
        UploadItem item = (UploadItem) object;
        openRecord(item);
    }

    @Override
    protected void onMenuDelete(Object object) {
        UploadItem item = (UploadItem) object;
        sendSingleRecord(item);
    }

    @Override
    protected ArrayList getMenuItems(Object object) {
        UploadItem uploadItem = (UploadItem) object;
        return buildMenuItems(uploadItem);

    }

    @Override
    protected void onMenuUnzip(Object object) {
        prepareUnzip((UploadItem) object);
    }

    @Override
    public void onResume() {
        reloadOnResume = true;
        super.onResume();

    }

    @Override
    public void readIntentExtras() {
        // 选择未发送的显示模式
        selectUnsendMode = getActivity().getIntent().getBooleanExtra("intent_data_select_unsend", false);
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setLeftButtonText(R.string.comm_back);
        titleView.setCloseButtonVisible(false);
        titleView.setTitle(R.string.comm_sendrecord);
    }

    @Override
    protected void refreshActionBar() {
        String selectNum = getResources().getString(R.string.comm_select_num);
        titleView.setSubTitle(String.format(selectNum, adapter.getSelectedCount()));
        if (adapter.isSelectionEmpty()) {
            if (!hasData() || !isEditEnabled()) {
                titleView.setRightButtonVisible(false);
            }

            titleView.setSelectAllVisible(false);
        } else {
            titleView.setRightButtonVisible(true);
            titleView.setSelectAllVisible(true);
            titleView.setSelectAllChecked(adapter.isAllSelected());
        }
        titleView.refreshLayout();
    }

    @Override
    public void toggleSelectAll() {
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
        return TextFooterUtil.getText(16, adapter.getDataCount());
    }

    /**
     * 对应的长按菜单列表
     */
    protected ArrayList<String> buildMenuItems(UploadItem item) {
        ArrayList<String> menuItems = new ArrayList<>();
        if (isUnzippable(item)) {
            menuItems.add("unzip");
        } else {
            menuItems.add("open");
        }
        menuItems.add("send");
        menuItems.add("delete_record");
        return menuItems;
    }

    /**
     * Returns false for a null item and for every non-zero type, so only type-0 paths are checked
     * with FileUtils.isZipFile.
     */
    private boolean isUnzippable(UploadItem item) {
        if (item != null && item.type == 0) {
            File file = new File(item.path);
            return FileUtils.isZipFile(file);
        }
        return false;
    }

    /**
     * 打开发送记录
     */
    protected void openRecord(UploadItem item) {
        if (item.type == 0) {
            if (item.uploadPos == 5) {
                if (AppInfo.isInstalled(item.path)) {
                    AppInfo.launch(item.path);
                } else {
                    ToastUtil.show(R.string.comm_app_not_install);
                }
            } else {
                File file = new File(item.path);
                if (file.exists()) {
                    if (FileUtils.canPreview(file)) {
                        previewRecord = item;
                        needsRefresh = true;
                        // Index 0 matches getPreviewList, which always returns a one-element list
                        // built from previewRecord.
                        showPreview(0);
                    } else if (file.isDirectory()) {
                        openFolder(item);
                    }else{
                        AppSettingsUtil.openFile(item.path);
                    }
                } else {
                    ToastUtil.show(R.string.comm_file_not_exits);
                }
            }
        } else if (item.type == 2 || item.type == 3) {
            openMediaList(item);
        } else if (item.type == 1) {
            if (item.uploadPos == 1) {
                openMediaList(item);
            } else {
                openMediaListAt(item);
            }
        }
        EventLogger.logEvent("uploadrecord_look");
    }

    /**
     * Always sends send position 1 and adds the record's display name as the title;
     * openMediaListAt instead forwards the record's own uploadPos and gives no title.
     */
    private void openMediaList(UploadItem item) {
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", 1);
        intent.putStringArrayListExtra("intent_data_record_media_list", item.getPaths());
        intent.putExtra("intent_data_image_record_title", item.getDisplayName());
        launchActivityForResult(intent, 11);
    }

    private void openFolder(UploadItem item) {
         Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", item.uploadPos);
        intent.putExtra("intent_data_record_folder_path",item.path);
        launchActivityForResult(intent, 11);
    }

    private void openMediaListAt(UploadItem item) {
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", item.uploadPos);
        intent.putStringArrayListExtra("intent_data_record_media_list", item.getPaths());
        launchActivityForResult(intent, 11);
    }

    /**
     * 准备解压文件
     */
    protected void prepareUnzip(final UploadItem item) {
        final File file = new File(item.path);
        recordViewModel.unzip(getActivity(),file, StoragePaths.getInstance().getUnzipDir(), new ResultCallback() {
            @Override
            public void onResult(int code, String resultPath) {
                if (code != 2) {
                    openUnzipResult(item,code == 0 ,resultPath);
                }
            }

        });
    }

    private void openUnzipResult(UploadItem item,boolean gotoUnzip,String unzipedPath){
        // Uses send position 7 and passes a list holding only the zip's own path, together with
        // the unzipped path that the callback reported.
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", 7);
        ArrayList<String> zipPaths = new ArrayList<>(1);
        zipPaths.add(item.path);
        intent.putStringArrayListExtra("intent_data_record_media_list", zipPaths);
        intent.putExtra("intent_data_goto_unzip", gotoUnzip);
        intent.putExtra("intent_data_unziped_path", unzipedPath);
        launchActivityForResult(intent, 11);
    }

    /**
     * 重发
     */
    protected void sendRecord(UploadItem item) {
        // Returns without sending whenever ensureConnected returns true.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        // Passes singleContinousSend as true and the item's adapter index, so the selection is
        // kept and the fly animation starts from that row.
        startSend(item,true,adapter.indexOfItem(item));
    }

    /**
     * 删除单个记录
     */
    protected void sendSingleRecord(UploadItem item) {
        confirmDeleteRecord(item, true);
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        bottomView.addItemView(1, 0);
        bottomView.addItemView(2, 8);
    }

    @Override
    protected void onMultiSend() {
        // Returns without sending whenever ensureConnected returns true.
        if(UploadManager.ensureConnected((BaseActivity) getActivity())){
            return;
        }
        // Only a single selection goes through startSend's app-installed and file-exists checks;
        // two or more selected records are passed straight to sendRecords with no per-item check.
        if(adapter.getSelectedCount() == 1){
            startSend((UploadItem) adapter.getSelectedItems().get(0),false,-1);
        }else {
            sendRecords(adapter.getSelectedItems(), false, -1);
        }
    }

    private void startSend(UploadItem item,boolean singleContinousSend,int pos){
        // Only two cases are checked: an uploadPos of 5 needs the app installed, and a type-0
        // record needs its file on disk. A type-2 record, for example, always proceeds to
        // sendRecords.
        boolean failed = false;
        // 如果是应用则判断是否安装
        if (item.uploadPos == 5) {
            if (!AppInfo.isInstalled(item.path)) {
                ToastUtil.show(R.string.comm_app_not_install);
                failed = true;
            }
        } else if (item.type == 0) {
            File file = new File(item.path);
            if (!file.exists()) {
                ToastUtil.show(R.string.comm_file_not_exits);
                failed = true;
            }
        }
        if (failed) {
            // On failure the selection is still cleared for a bulk send, so the user is not left
            // with a stale selection.
            clearSelectionUnlessContinuous(singleContinousSend);
        } else {
            ArrayList<UploadItem> items = new ArrayList<>(1);
            items.add(item);
            sendRecords(items, singleContinousSend, pos);
        }
    }

    private void clearSelectionUnlessContinuous(boolean singleContinousSend){
        // A resend started from the menu keeps the current selection; only bulk sends clear it and
        // redraw both bars.
        if (!singleContinousSend) {
            adapter.clearSelection();
            refreshActionBar();
            updateBottomView();
        }
    }

    private void sendRecords(ArrayList<UploadItem> items,final boolean singleContinousSend,int pos) {
        // Copy taken before clearSelectionUnlessContinuous clears the selection, so the background
        // resend gets the items as passed in, whatever the adapter later does to its own lists.
        final ArrayList<UploadItem> dupItems = new ArrayList<>(items);
        ListConfig listConfig;
        if(singleContinousSend){
            listConfig = new ListConfig(getActivity(), recyclerView,getHeaderCount(),com.omniashare.airpush.R.id.de,pos);
        }else{
            // The position is read here, before clearSelectionUnlessContinuous unselects
            // everything; a menu resend instead passes the item's own adapter index.
            listConfig = new ListConfig(getActivity(), recyclerView,getHeaderCount(),com.omniashare.airpush.R.id.de,adapter.getFirstSelectedPosition());
        }
        // The animation is started before the selection is cleared so that it still sees the
        // selected rows.
        ViewFlyAnimator.flyToTarget(listConfig);
        clearSelectionUnlessContinuous(singleContinousSend);
        // The copied list is the only data the worker thread touches, so the UI thread can keep
        // changing the adapter while the resend runs.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UploadManager.getInstance().resendRecords(dupItems);
            }
        });
    }

    /**
     * 删除
     */
    @Override
    protected void onMultiDelete() {
        showDeleteDialog(adapter.getSelectedItems(),false);
    }

    private void confirmDeleteRecord(UploadItem item,boolean singleDelete){
        ArrayList<UploadItem> items = new ArrayList<>(1);
        items.add(item);
        showDeleteDialog(items,singleDelete);
    }

    private void showDeleteDialog(final ArrayList<UploadItem> records,final boolean singleDelete){
        // The negative button has no listener, so cancelling only closes the dialog and leaves the
        // list unchanged.
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        builder.setMessage(getString(R.string.sendrecord_sure_to_delete_record));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.comm_deleting,true);
                // The copy is taken before the adapter removes rows, so the background delete
                // works on its own list and not on one the adapter may change.
                final ArrayList<UploadItem> dupItems = new ArrayList<>(records);
                // A bulk delete removes every selected row; a single delete removes only the one
                // record passed in, wherever the selection stands.
                if(!singleDelete){
                    adapter.removeSelected();
                }else{
                    adapter.removeItem(dupItems.get(0));
                }
                refreshActionBar();
                updateBottomView();

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        UploadManager.getInstance().deleteRecords(dupItems);
                        // The progress dialog opened above stays up until deleteRecords has
                        // returned on the worker thread.
                        hideProgressDialog();
                    }
                });
                EventLogger.logEvent(singleDelete ? "uploadrecord_single_delete" : "uploadrecord_delete");
            }
        });
        builder.show();
    }

    /**
     * 空界面
     */
    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setImage(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_send, R.color.emptyview_icon_color),getEmptyIconWidth(),getEmptyIconHeight());
        emptyView.setTitle(R.string.sendrecord_empty_title);
        emptyView.setDesc(R.string.sendrecord_empty_desc);
    }

    @Override
    protected SelectableAdapter<UploadItem> createAdapter() {
        // Check mode is switched on here, so the rows show selection boxes from the start.
        RecordAdapter adapter = new RecordAdapter(getActivity());
        adapter.setCheckMode(true);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener<UploadItem>() {
            @Override
            public void onItemChildClick(int viewId, View itemView, int position, UploadItem record) {
                // View ids 0 to 3 stand for the parts of a row: 0 always handles a plain item
                // click; 1 opens the record when canOpen allows it and otherwise falls back to an
                // item click; 2 shows the menu only for records that can be opened; 3 always shows
                // the menu.
                switch (viewId){
                    case 0:
                        onItemClick(position, record);
                        break;
                    case 1:
                        if(canOpen(record)){
                            openRecord(record);
                        }else{
                            onItemClick(position, record);
                        }
                        break;
                    case 2:
                        if(canOpen(record)){
                            showMenu(position);
                        }
                        break;
                    case 3:
                        showMenu(position);
                        break;
                    default:
                        break;
                }
            }

            // 文件夹和媒体记录可在应用内打开
            private boolean canOpen(UploadItem record) {
                // True for any non-zero type, and for a type-0 record that is not an app
                // (uploadPos other than 5) and whose path is a directory on disk.
                return ((record.type == 0 && record.uploadPos != 5 && new File(record.path).isDirectory()) || record.type != 0);
            }
        });
        return adapter;
    }

    @Override
    protected void onLoadingChanged(boolean showOrHide){
        super.onLoadingChanged(showOrHide);
        // Runs only when loading has finished (showOrHide false), so the incomplete records are
        // collected from a fully loaded list.
        if (!showOrHide) {
            if(selectUnsendMode){
                ((RecordAdapter)adapter).collectIncomplete();
                selectUnsendMode = false;
                refreshActionBar();
                updateBottomView();
            }
        }
    }
    /**
     * 获取记录信息
     */
    @Override
    protected void initViewModel() {
        // The limit of 500 caps how many records the view model is built to load.
        final ViewModelInfo viewModelInfo = new ViewModelInfo();
        viewModelInfo.limit = 500;
        // Scoped to the activity, so the model survives fragment recreation. The factory ignores
        // modelClass and always builds a SendRecordViewModel.
        recordViewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendRecordViewModel(viewModelInfo);
            }

        }).get(SendRecordViewModel.class);
        recordViewModel.getLiveData().observe(this, new Observer<ArrayList<UploadItem>>() {

            @Override
            public void onChanged(ArrayList<UploadItem> items) {
                updateList(items);
            }
        });

    }

    /**
     * 预览界面
     */
    @Override
    protected PreviewFragment createPreviewFragment() {
        SendRecordPreviewFragment previewFragment = new SendRecordPreviewFragment();
        previewFragment.setPreviewSendListener(new SendRecordPreviewFragment.PreviewSendListener() {
            @Override
            public void onSend(final File file) {
                // Returns without sending whenever ensureConnected returns true.
                if (UploadManager.ensureConnected((BaseActivity)getActivity())) {
                    return;
                }
                ViewFlyAnimator.initRequests(getActivity());
                ToastUtil.show(R.string.comm_sending);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // previewRecord is read when the task runs, not when the button is
                        // pressed. A set record is resent as-is; otherwise the previewed file
                        // itself goes to sendFile.
                        if (previewRecord != null) {
                            UploadManager.getInstance().resendRecord(previewRecord);
                        } else {
                            UploadManager.getInstance().sendFile(file, 1);
                        }
                        EventLogger.logEvent("preview_send");
                    }

                });
            };
        });
        return previewFragment;
    }

    @Override
    protected int getRecEnterViewColorId() {
        return R.color.blue_500;
    }

    /**
     * 预览延迟一点退出
     */
    @Override
    protected void hidePreview() {
        // While the preview is still animating, closing is delayed by 500 ms through
        // refreshLoader's post queue; otherwise it closes at once.
        if(previewFragment.isAnimating()){
            refreshLoader.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Calls the base implementation explicitly, so the delayed run does not
                    // re-enter this override and check the animation again.
                    SendRecordFragment.super.hidePreview();
                }
            },500);
        }else{
            super.hidePreview();
        }
    }

    @Override
    protected void loadData() {
        if (recordViewModel != null) {
            recordViewModel.requestRefresh();
        }
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_sendrecord;
    }

    @Override
    public ArrayList<File> getPreviewList() {
        // Depends on openRecord having set previewRecord before the preview opens.
        ArrayList<File> files = new ArrayList<File>(1);
        files.add(new File(previewRecord.path));
        return files;
    }

    @Override
    protected int getUpdateThrottle() {
        // The throttle value of 500 is handed to the base class, which uses it to limit how often
        // list updates are applied.
        return 500;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectAllEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

}
