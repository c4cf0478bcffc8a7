/*
 * Base for the inbox category lists. It reads the category position, loads files through an
 * InboxViewModel scoped to the hosting activity, and shows them via updateList. Single-item menu
 * callbacks and multi-select bottom-bar callbacks route to send, QR share, Bluetooth, share,
 * rename, detail and delete actions, and each action logs an analytics event. Rename and delete
 * change the disk first, mirror the change into InboxManager when isWebShareEnabled is true, and
 * end with onFileOperationFinished. Protected hooks let subclasses adjust sharing, media scanning
 * and follow-up work, while the category position picks the titles, footer, share type, empty view
 * and accent color.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.base;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.text.TextUtils;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.fragment.BottomAdFragment;
import com.brivanix.kuaiya.web.ui.inbox.util.InboxCategories;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.input.InputDialog;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxFileType;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public abstract class InboxBaseFragment extends BottomAdFragment {
    /**
     * Category index from 0 to 7, with the same numbering as InboxCategories. It stays 0 when no
     * activity is attached or the intent has no value.
     */
    protected int inboxPos;
    /**
     * Passed with inboxPos to InboxFileType.of whenever files are sent, so a recursive list
     * uploads under a different file type.
     */
    protected boolean recursive = false;
    // path of a file the list should scroll to on the next refresh
    protected String pendingPath;
    /**
     * True only right after onDataLoaded has consumed a pendingPath and rerun the load; any load
     * without a pending path resets it to false.
     */
    protected boolean pendingHandled;

    /**
     * Assigned in initViewModel; loadData checks it for null because a refresh may be requested
     * before that.
     */
    protected InboxViewModel viewModel;

    @Override
    protected void onMenuDetail(Object o) {
        showDetails((File) o);
    }

    @Override
    protected void onMenuDelete(Object o) {
        deleteFile((File) o);
    }

    @Override
    protected void onMenuBluetoothSend(Object o) {
        sendByBluetooth((File) o);
    }

    @Override
    protected void onMenuShare(Object o) {
        shareFile((File) o);
    }

    @Override
    protected void onMenuQrShare(Object o) {
        shareByQr((File) o);
    }

    @Override
    protected void onMenuSend(Object o) {
        sendFile((File) o);
    }

    @Override
    protected void onMenuRename(Object o) {
        renameFile((File) o);
    }

    @Override
    public void readIntentExtras() {
        Activity activity = getActivity();
        if (activity != null) {
            // getIntent would be unreachable without an activity, so the position is then left as
            // it was.
            inboxPos = activity.getIntent().getIntExtra("intent_data_inbox_pos", 0);
        }
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setLeftButtonText(R.string.comm_inbox);
        titleView.setTitle(InboxCategories.getTitleResId(inboxPos));
    }

    @Override
    public String getFooterText() {
        // Combines the category-specific footer type with the number of loaded items.
        return TextFooterUtil.getText(getListFooterType(), adapter.getDataCount());
    }

    /**
     * Translates the category position into TextFooterUtil's own numbering, which is ordered
     * differently. For example, 4 (documents) gives 6 and 6 (apk) gives 5, while 0, 7 and unknown
     * positions share 1.
     */
    protected int getListFooterType() {
        switch (inboxPos) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 5:
                return 7;
            case 6:
                return 5;
            case 3:
                return 4;
            case 4:
                return 6;
            case 0:
            case 7:
            default:
                return 1;
        }
    }

    protected void sendFile(File file) {
        // Sends nothing when ensureConnected returns true. Otherwise the upload is queued first,
        // and then the fly animation starts from the file's adapter position.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFile(file, InboxFileType.of(inboxPos, recursive));
        sendToDevice(adapter.indexOfItem(file));
        EventLogger.logEvent("inboxdetail_menu_send");
    }

    protected void shareByQr(File file) {
        QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(), file);
        EventLogger.logEvent("inboxdetail_menu_qr_share");
    }

    protected void sendByBluetooth(File file) {
        BluetoothSender.sendFile(getContext(), file);
        EventLogger.logEvent("inboxdetail_bluetooth_send");
    }

    protected void shareFile(final File file) {
        // Builds a one-file request with the file's own folder as the source directory and a share
        // type derived from the file itself rather than from the category.
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        TransferRequest request = new TransferRequest();
        request.files = files;
        request.includeParentPath = true;
        request.sourceDir = file.getParent();
        request.type = FileUtils.getShareFileType(file);
        getShareViewModel().shareInfoWithActivity(getActivity(), request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String filename) {
                // onShared runs before onShareFinished, so a subclass sees the shared file name
                // before the finish step.
                onShared(filename);
                onShareFinished();
            }

            @Override
            public void onError(String message) {

            }
        });
        EventLogger.logEvent("inboxdetail_singleshare");
    }

    protected void renameFile(final File file) {
        // Files that need storage authorization open the file management settings instead of the
        // dialog.
        if (SdCardAuth.needsAuthorization(file)) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return;
        }

        InputDialog.Builder builder = new InputDialog.Builder(getActivity());
        builder.setTitle(R.string.comm_rename);
        // Only the base name is editable; the old extension is appended again on confirm.
        builder.setInputText(FileUtils.getNameWithoutExtension(file));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.BLUE, null);
        builder.setCancelable(false);
        final InputDialog rd = builder.show();
        rd.setOnSureClickListener(new InputDialog.OnSureClickListener() {
            @Override
            public void onSureClick(String text) {
                String suffix = FileUtils.getExtension(file);
                // Example: for /a/b/photo.jpg and the input "trip", the new path is /a/b/trip.jpg;
                // with no extension, it is just /a/b/trip.
                String newPath = file.getParent()
                        + File.separator + text
                        + (TextUtils.isEmpty(suffix) ? "" : ("." + suffix));
                String oldPath = file.getAbsolutePath();

                // On failure the dialog stays open and a toast is shown, so the user can try
                // another name.
                boolean result = FileUtils.rename(file, newPath);
                if (result) {
                    // After a successful rename, the order is: close the dialog, show progress,
                    // let the subclass react to the new path, update InboxManager from the old
                    // path to the new file, then finish.
                    rd.dismiss();
                    showProgressDialog(R.string.comm_please_wait, true);
                    onRenamedTo(newPath);
                    if (isWebShareEnabled()) {
                        InboxManager.getInstance().replaceFile(oldPath, new File(newPath));
                    }
                    onFileOperationFinished();

                    EventLogger.logEvent("inboxdetail_singlerename");
                } else {
                    ToastUtil.show(R.string.comm_rename_has_file_with_same_name);
                }

            }
        });
    }

    protected void showDetails(File file) {
        FileDetailDialog.show(getActivity(), file);
        EventLogger.logEvent("inboxdetail_singledetail");
    }

    protected void deleteFile(final File file) {
        if (SdCardAuth.needsAuthorization(file)) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return;
        }

        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        // The confirmation text names the single file; the multi-delete dialog names the category
        // instead.
        builder.setMessage(String.format(getString(R.string.comm_sure_to_delete_item), file.getName()));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emitter body deletes the file from disk, and optionally from InboxManager,
                // on the background executor, then emits one true value.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        removeFile(file);
                        if (isWebShareEnabled()) {
                            InboxManager.getInstance().removeFile(file);
                        }
                        e.onNext(true);
                        e.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getBackgroundExecutor()))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showProgressDialog(R.string.comm_deleting, true);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // The subclass hook runs before the item leaves the adapter, and
                                // onFileOperationFinished comes last.
                                onItemsDeleted();
                                adapter.removeItem(file);
                                onFileOperationFinished();
                            }
                        });
                // Runs as soon as the chain has been started, without waiting for the background
                // deletion.
                onDeleteStarted();

                EventLogger.logEvent("inboxdetail_singledelete");
            }
        });
        builder.show();
    }

    /**
     * Subclasses that return false keep InboxManager untouched on rename, delete and external
     * removal.
     */
    protected boolean isWebShareEnabled() {
        return true;
    }

    /**
     * Called on the UI thread after a single or multi delete completes; empty by default.
     */
    protected void onItemsDeleted() {

    }

    @Override
    protected void initBottomView() {
        super.initBottomView();

        bottomView.addItemView(1, 0);
        bottomView.addItemView(2, 1);
        bottomView.addItemView(3, 7);
        bottomView.addItemView(4, 14);
    }

    @Override
    protected void onMultiSend() {
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFiles(adapter.getSelectedItems(), InboxFileType.of(inboxPos, recursive));
        // The animation reads the selected positions, so it must run before doCancelEdit clears
        // the selection.
        sendSelectedToDevice();
        editController.doCancelEdit();

        EventLogger.logEvent("inboxdetail_multisend");
    }

    private void sendSelectedToDevice() {
        // Uses the header count so that adapter positions map to the right rows of the
        // RecyclerView.
        ViewFlyAnimator.flyToTarget(new ListConfig(getActivity(), recyclerView, getHeaderCount(), getSendEffectAnimViewId(), adapter.getSelectedPositions()));
    }

    private void sendToDevice(int position) {
        ViewFlyAnimator.flyToTarget(new ListConfig(getActivity(), recyclerView, getHeaderCount(), getSendEffectAnimViewId(), position));
    }

    @Override
    protected void onMultiQrShare() {
        QrShareActivity.Companion.startWithFiles((BaseActivity) getActivity(), adapter.getSelectedItems());
        editController.doCancelEdit();

        EventLogger.logEvent("inboxdetail_multi_qr_share");
    }
    @Override
    protected void onMultiBluetoothSend() {
        BluetoothSender.sendFiles(getContext(), adapter.getSelectedItems());
        editController.doCancelEdit();

        EventLogger.logEvent("inboxdetail_multi_bluetooth_send");
    }

    @Override
    protected void onMultiShare() {
        TransferRequest request = new TransferRequest();
        // The selection is copied into a new list, and the first file's folder becomes the source
        // directory, so at least one item must be selected.
        request.files = new ArrayList<>(adapter.getSelectedItems());
        request.includeParentPath = true;
        request.sourceDir = request.files.get(0).getParent();
        // Uses the category-based type, unlike single sharing, which asks FileUtils about the
        // file.
        request.type = getShareFileType();
        getShareViewModel().shareInfoWithActivity(getActivity(), request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String filename) {
                // Edit mode ends on both success and error, so the selection never stays open
                // after a share attempt.
                editController.doCancelEdit();
                onShared(filename);
                onShareFinished();
            }

            @Override
            public void onError(String message) {
                editController.doCancelEdit();
            }
        });

        EventLogger.logEvent("inboxdetail_multishare");
    }

    /**
     * Maps the category to a share type. Most positions map to themselves, but 6 (apk) gives 4 and
     * 4 (documents) gives 6. Position 7 and unknown values give 0, like "all".
     */
    protected int getShareFileType() {
        switch (inboxPos) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 1:
                return 1;
            case 3:
                return 3;
            case 5:
                return 5;
            case 6:
                return 4;
            case 4:
                return 6;
            default:
                return 0;
        }
    }

    protected void onShared(String filename) {
    }

    protected void onRenamedTo(String newAcceptFilePath) {
    }

    /**
     * The view model that shares this list's files; a subclass with its own list model returns
     * that one.
     */
    protected BaseViewModel<?, ArrayList<File>> getShareViewModel() {
        // Returns the list model by default, so sharing goes through the same InboxViewModel that
        // loaded the list.
        return viewModel;
    }

    /**
     * Marks the list as one that walks into folders; its files are then sent under their own
     * types (see InboxFileType).
     */
    public void enableRecursive() {
        recursive = true;
    }

    @Override
    protected void onMultiDelete() {
        // A count of zero means nothing is selected, so no dialog is shown.
        int count = adapter.getSelectedCount();
        if (count < 1) {
            return;
        }

        // If any selected file needs authorization, the whole batch is redirected to the settings
        // screen.
        if (SdCardAuth.anyNeedsAuthorization(adapter.getSelectedItems())) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return;
        }

        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        // Positions 0 and 7 both show the generic "file" word here, as decided by getCategoryName.
        builder.setMessage(String.format(getString(R.string.comm_sure_to_delete_select_items), InboxCategories.getCategoryName(inboxPos)));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) {
                        // Copies the selection into a fixed list on the background thread; the
                        // adapter itself is only changed later, on the UI thread.
                        ArrayList<File> files = new ArrayList<>(adapter.getSelectedItems());
                        for (File file : files) {
                            InboxBaseFragment.this.removeFile(file);
                        }
                        if (isWebShareEnabled()) {
                            // InboxManager gets the whole batch in one call after all disk
                            // deletions have run.
                            InboxManager.getInstance().removeFiles(files);
                        }
                        e.onNext(true);
                        e.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getBackgroundExecutor()))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showProgressDialog(R.string.comm_deleting, true);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Clears the deleted rows first, then leaves edit mode. It then
                                // refreshes the list state, passing whether the adapter is now
                                // empty, and finally runs the hooks.
                                adapter.removeSelected();
                                editController.doCancelEdit();
                                onDataLoaded(false, adapter.isEmpty());
                                onItemsDeleted();
                                onFileOperationFinished();
                            }
                        });
                onDeleteStarted();

                EventLogger.logEvent("inboxdetail_multidelete");
            }
        });
        builder.show();
    }

    private void removeFile(File file) {
        // shouldScanMedia is passed along to FileUtils.deleteFile for every deletion made here.
        FileUtils.deleteFile(file, shouldScanMedia());
    }

    protected boolean shouldScanMedia() {
        return true;
    }

    /**
     * Passed into ListConfig for the send fly animation; subclasses return their own view id.
     */
    protected int getSendEffectAnimViewId() {
        return -1;
    }

    @Override
    protected void initEmptyView() {
        // The icon, title and description all come from the category position, for example the
        // archive icon and text for 5.
        showEmptyView(InboxCategories.getIconResId(inboxPos),
                InboxCategories.getNoItemText(inboxPos),
                InboxCategories.getEmptyDesc(inboxPos));
    }

    protected void showEmptyView(int iconResId, String title, String desc) {
        // The icon is tinted with the empty-view color and drawn at 70 by 70.
        emptyView.setImage(DrawableUtils.getTintedDrawable(iconResId, R.color.emptyview_icon_color), 70, 70);
        emptyView.setTitle(title);
        emptyView.setDesc(desc);
        emptyView.setImageMarginBottom(DimensionUtil.dpToPx(24));
    }

    @Override
    protected void initViewModel() {
        final InboxBaseParams params = new InboxBaseParams();
        // Each load is limited to 500 items, and the current sort type is captured now; later sort
        // changes are not in these params.
        params.limit = 500;
        params.inboxPos = inboxPos;
        params.sortMode = sortType;

        viewModel = ViewModelProviders
                .of(getActivity(), new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        return (T) new InboxViewModel(params);
                    }
                })
                .get(InboxViewModel.class);
        // Observing with the fragment as owner means updates stop when the fragment's lifecycle
        // ends; each emitted list replaces the shown items via updateList.
        viewModel.getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                InboxBaseFragment.this.updateList(files);
            }
        });
    }

    @Override
    public int getTitleLeftId() {
        return InboxCategories.getTitleResId(inboxPos);
    }

    @Override
    protected boolean isEditEnabled() {
        return true;
    }

    @Override
    public boolean isSelectAllEnabled() {
        return true;
    }

    @Override
    protected boolean isSingleFileItem() {
        return true;
    }

    @Override
    protected void onDataLoaded(boolean fromResume, boolean refreshAdOnly) {
        super.onDataLoaded(fromResume, refreshAdOnly);

        // With a pending path, the load runs a second time with scroll fields set to that file's
        // adapter index. The path is cleared first, so the scroll happens only once.
        if (!TextUtils.isEmpty(pendingPath)) {
            // refresh again so the list scrolls to the pending file
            needScrollToPosition = true;
            scrollPosition = adapter.indexOfItem(new File(pendingPath));
            pendingPath = null;
            super.onDataLoaded(fromResume, refreshAdOnly);
            pendingHandled = true;
        } else {
            pendingHandled = false;
        }
    }

    @Override
    public void onFileRemoved(File file) {
        super.onFileRemoved(file);

        // Removals reported by the superclass are mirrored into InboxManager in the same way as
        // deletions made here.
        if (isWebShareEnabled()) {
            InboxManager.getInstance().removeFile(file);
        }
    }

    @Override
    protected int getUpdateThrottle() {
        return 500;
    }

    @Override
    protected void loadData() {
        if (viewModel != null) {
            // Refreshing goes through the view model, whose live data then calls updateList.
            viewModel.requestRefresh();
        }
    }

    @Override
    protected int getRecEnterViewColorId() {
        // One accent color per category; for example, 1 (images) gives amber. Positions 0 and
        // unknown values share blue.
        switch (inboxPos) {
            case 1:
                return R.color.amber_700;
            case 2:
                return R.color.red_500;
            case 5:
                return R.color.orange_500;
            case 6:
                return R.color.green_500;
            case 4:
                return R.color.deep_purple_500;
            case 3:
                return R.color.indigo_500;
            case 7:
                return R.color.blue_grey_500;
            case 0:
            default:
                return R.color.blue_500;
        }
    }
}
