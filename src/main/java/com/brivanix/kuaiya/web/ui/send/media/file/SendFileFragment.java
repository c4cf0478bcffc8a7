/*
 * A multi-select file list for the send screen, where each file can be sent, shared, renamed,
 * deleted, unzipped, installed or opened from a per-item menu, and the current selection can be
 * sent, shared or deleted in one batch. The adapter's child clicks and the base class's menu
 * callbacks all cast the item to File and call the typed methods below. After a rename,
 * pendingFilePath carries the new path to the next onDataLoaded, which scrolls to that file and
 * clears the path. Deletion first removes items from the adapter on the UI thread, then deletes
 * them from disk on a TaskExecutor thread.
 */
package com.brivanix.kuaiya.web.ui.send.media.file;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendMediaFragment;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.task.WeakAsyncTask;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.input.InputDialog;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFileFragment extends SendMediaFragment {

    // False when the unzip falls back to the default unzip directory.
    private boolean unzipToOriginDir;

    /**
     * Path of the file just renamed; the next onDataLoaded uses it once to pick the scroll
     * position and then clears it.
     */
    protected String pendingFilePath;
    /**
     * Tells whether the latest onDataLoaded call used a pending path; it is true only for the load
     * that consumed it.
     */
    protected boolean pendingPathUsed;

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.de;
    }

    /**
     * Request type for batch sharing, mapped from the current sendPos; single-file sharing uses
     * the file's own type instead.
     */
    protected int getShareFileType() {
        return UploadManager.mapType(sendPos);
    }

    /**
     * Position passed to UploadManager for every send; subclasses may return a different one.
     */
    protected int getSendPosForSend() {
        return sendPos;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    /**
     * The first entry depends on the kind of file: APK gives install, zip gives unzip, any other
     * non-directory gives open, and a directory gets none of these. For example, a plain file at
     * sendPos 0 gets open, send, qr_share, blue_tooth_send, share, rename, delete and detail,
     * eight entries in all.
     */
    protected ArrayList<String> getMenuItems(File item) {
        ArrayList<String> menuItems = new ArrayList<>();
        if (FileUtils.isApkFile(item)) {
            menuItems.add("install");
        } else if (FileUtils.isZipFile(item)) {
            menuItems.add("unzip");
        } else if (!item.isDirectory()) {
            menuItems.add("open");
        }

        menuItems.add("send");
        menuItems.add("qr_share");
        menuItems.add("blue_tooth_send");
        menuItems.add("share");
        if (item.isDirectory()) {
            menuItems.add("zip");
        }
        // Rename is offered only at these six send positions; every other position omits it.
        if (sendPos == 0 || sendPos == 3
                || sendPos == 6 || sendPos == 4
                || sendPos == 7 || sendPos == 8) {
            menuItems.add("rename");
        }
        menuItems.add("delete");
        menuItems.add("detail");
        return menuItems;
    }

    /**
     * Previewable files have their index looked up in the preview list on a background task; all
     * other files go to AppSettingsUtil.openFile. The event is logged on both paths.
     */
    protected void openFile(File openFile) {
        if (FileUtils.canPreview(openFile)) {
            try {
                new PreviewIndexTask(this).execute(openFile);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else {
            AppSettingsUtil.openFile(openFile);
        }
        EventLogger.logEvent("upload_look");
    }

    protected void installFile(File openFile) {
        AppInfo.install(openFile);
    }

    /**
     * Files on SD card or USB storage keep the menu destination, but if authorization is needed
     * the settings screen opens and no unzip starts. Other files fall back to the default unzip
     * directory when the destination is not writable. Since the default getMenuUnzipDestPath
     * already returns that directory, the fallback changes the path only when a subclass overrides
     * it.
     */
    protected void unzip(final File zipFile) {
        // Reset at the start of every unzip; the callback reads the field later, not a captured
        // copy.
        unzipToOriginDir = true;
        String dest = getMenuUnzipDestPath();
        if (FileUtils.isOnSdCard(zipFile) || FileUtils.isOnUsbStorage(zipFile)) {
            if (SdCardAuth.needsAuthorization(zipFile)) {
                FileManageSettingActivity.start((BaseActivity) getActivity());
                return;
            }
        } else {
            if (FileUtils.isNotWritable(dest)) {
                dest = StoragePaths.getInstance().getUnzipDir();
                unzipToOriginDir = false;
            }
        }

        // Only result code 0 reaches onUnzipFinished, while the event is logged for every result.
        viewModel.unzip(getActivity(), zipFile, dest, new ResultCallback() {
            @Override
            public void onResult(int resultCode, String outputPath) {
                if (resultCode == 0) {
                    onUnzipFinished(unzipToOriginDir, zipFile, outputPath);
                }
                EventLogger.logEvent("send_unzip");
            }
        });
    }

    protected String getMenuUnzipDestPath() {
        return StoragePaths.getInstance().getUnzipDir();
    }

    protected void onUnzipFinished(boolean toOriginDir, File zipFile, String outputPath) {
        openUnzippedDir(outputPath);
    }

    /**
     * Opens the send screen at position 7 in unzip mode on the output path, with request code 11.
     */
    protected void openUnzippedDir(String outputPath) {
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", 7);
        intent.putExtra("intent_data_goto_unzip", true);
        intent.putExtra("intent_data_unziped_path", outputPath);
        launchActivityForResult(intent, 11);
    }

    /**
     * When ensureConnected returns true, the send is skipped; otherwise the file is queued and the
     * animation starts from the item's adapter index.
     */
    protected void addToSendList(File item) {
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFile(item, getSendPosForSend());
        showSendEffect(adapter.indexOfItem(item));
    }

    protected void shareByQr(File item) {
        QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(), item);
        EventLogger.logEvent("send_menu_qr_share");
    }

    protected void shareViaBluetooth(File item) {
        BluetoothSender.sendFile(getContext(), item);
        EventLogger.logEvent("upload_bluetooth");
    }

    /**
     * Wraps the single file in a TransferRequest with sendAfter set and its parent folder as
     * sourceDir. Errors are ignored, and the event is logged as soon as the request is made.
     */
    protected void shareSingle(File item) {
        TransferRequest request = new TransferRequest();
        ArrayList<File> files = new ArrayList<>();
        files.add(item);
        request.files = files;
        request.type = FileUtils.getFileType(item);
        request.sendAfter = true;
        request.sourceDir = item.getParent();
        viewModel.shareInfoWithActivity(getActivity(), request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                onSharePathReady(resultDir);
                viewModel.requestRefresh();
            }

            @Override
            public void onError(String message) {

            }
        });
        EventLogger.logEvent("upload_single_share");
    }

    /**
     * Empty hook that receives the result directory after a successful share.
     */
    protected void onSharePathReady(String resultDir) {

    }

    /**
     * Folders needing SD card authorization open the settings screen instead of the dialog. The
     * dialog shows the name without its extension, and the extension is added back on confirm.
     * Only a successful rename dismisses the dialog; a failure shows a same-name toast and keeps
     * it open.
     */
    protected void rename(final File item) {
        if (SdCardAuth.needsAuthorization(item)) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return;
        }
        InputDialog.Builder builder = new InputDialog.Builder(getActivity());
        builder.setTitle(R.string.comm_rename);
        builder.setInputText(FileUtils.getNameWithoutExtension(item));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.BLUE, null);
        builder.setCancelable(false);
        final InputDialog dialog = builder.show();
        dialog.setOnSureClickListener(new InputDialog.OnSureClickListener() {
            @Override
            public void onSureClick(String newFileName) {
                String fileExt = FileUtils.getExtension(item);
                // For example, renaming report.pdf to final gives parent + separator + final.pdf,
                // while a file with no extension becomes just final.
                String newPath = item.getParent() + File.separator + newFileName + (TextUtils.isEmpty(fileExt) ? "" : ("." + fileExt));
                if (FileUtils.rename(item, newPath)) {
                    FileNotifier.scanFile(newPath);
                    dialog.dismiss();
                    // Stored so the next onDataLoaded scrolls to the renamed file; the refresh is
                    // posted 500 ms later behind a progress dialog.
                    pendingFilePath = newPath;
                    setAdapterTagFile(pendingFilePath);
                    showProgressDialog(R.string.comm_please_wait, true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.requestRefresh();
                            hideProgressDialog();
                        }
                    }, 500);
                    EventLogger.logEvent("upload_single_rename");
                } else {
                    ToastUtil.show(R.string.comm_rename_has_file_with_same_name);
                }
            }
        });
    }

    protected void showDetail(File item) {
        FileDetailDialog.show(getActivity(), item);
        EventLogger.logEvent("upload_detail");
    }

    /**
     * Passing single as true makes the confirmation name this file and remove only it from the
     * adapter.
     */
    protected void deleteSingle(File item) {
        ArrayList<File> single = new ArrayList<>(1);
        single.add(item);
        confirmDelete(single, true);
        EventLogger.logEvent("upload_single_delete");
    }

    @Override
    protected void onMultiSend() {
        // Same connection guard as the single send; after queuing, the selection is reset and the
        // list refreshed.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFiles(adapter.getSelectedItems(), getSendPosForSend());
        startSendAnim();
        resetAndRefresh();
    }

    @Override
    protected void onMultiQrShare() {
        QrShareActivity.Companion.startWithFiles((BaseActivity) getActivity(), adapter.getSelectedItems());
        showAdView();
    }

    @Override
    protected void onMultiBluetoothSend() {
        // The selection is copied into a new list before it is handed to BluetoothSender.
        ArrayList<File> selectedItems = new ArrayList<>(adapter.getSelectedItems());
        BluetoothSender.sendFiles(getContext(), selectedItems);
        hideAdView();
    }

    /**
     * An empty selection returns before any request is built. sourceDir comes from the first
     * selected file's parent. shareFiles runs on both success and error, but only success calls
     * the hook and refreshes.
     */
    @Override
    protected void onMultiShare() {
        TransferRequest request = new TransferRequest();
        request.files = new ArrayList<>(adapter.getSelectedItems());
        if (request.files.isEmpty()) {
            return;
        }
        request.type = getShareFileType();
        request.sendAfter = true;
        request.sourceDir = request.files.get(0).getParent();
        viewModel.shareInfoWithActivity(getActivity(), request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                shareFiles();
                onSharePathReady(resultDir);
                viewModel.requestRefresh();
            }

            @Override
            public void onError(String message) {
                shareFiles();
            }
        });
    }

    @Override
    protected void onMultiDelete() {
        confirmDelete(adapter.getSelectedItems(), false);
        EventLogger.logEvent("upload_delete");
    }

    /**
     * Shows a red confirm dialog. For a single file the message names it; for a batch it uses
     * getBottomDeleteTip, which defaults to the generic file string.
     */
    private void confirmDelete(final ArrayList<File> files, final boolean single) {
        if (isEmptySelection(files)) {
            return;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        String tip = null;
        if (single) {
            tip = files.get(0).getName();
        } else {
            tip = getBottomDeleteTip();
        }
        builder.setMessage(String.format(getString(single ? R.string.comm_sure_to_delete_item : R.string.comm_sure_to_delete_select_items), tip));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.comm_deleting, true);
                needsRefresh = true;
                // Copied before the adapter changes, so the background loop iterates its own list
                // rather than the list that was passed in.
                final ArrayList<File> list = new ArrayList<>(files);
                if (single) {
                    adapter.removeItem(list.get(0));
                } else {
                    adapter.removeSelected();
                }

                // When no items remain, the result goes through onDataLoaded; otherwise edit mode
                // ends and the action bar and bottom view are updated.
                if (adapter.isEmpty()) {
                    onDataLoaded(false, true);
                } else {
                    exitEditMode();
                    refreshActionBar();
                    updateBottomView();
                }
                onItemsDeleted();
                // Disk deletion runs only after the adapter already reflects the removal; the
                // progress dialog is hidden and stats are refreshed only after every file in the
                // list has been processed.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (File deleteFile : list) {
                            FileUtils.deleteFile(deleteFile, true);
                        }
                        hideProgressDialog();
                        refreshFileStats();
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Text placed into the batch delete message; subclasses can name their own kind of item.
     */
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_file);
    }

    protected void refreshFileStats() {
        SendFileChangeReport.notifyFileChanged();
    }

    /**
     * When a rename path is pending, its adapter index is computed before super runs and the path
     * is cleared, so only one load uses it. indexOfItem compares against the adapter's content at
     * that moment.
     */
    @Override
    protected void onDataLoaded(boolean resetSelection, boolean resume) {
        if (!TextUtils.isEmpty(pendingFilePath)) {
            needScrollToPosition = true;
            scrollPosition = adapter.indexOfItem(new File(pendingFilePath));
            pendingFilePath = null;
            super.onDataLoaded(resetSelection, resume);
            pendingPathUsed = true;
        } else {
            super.onDataLoaded(resetSelection, resume);
            pendingPathUsed = false;
        }
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // Check mode is turned on, and child clicks are routed by code; any code other than 0 to 3
        // is ignored.
        FileListAdapter adapter = new FileListAdapter(getActivity(), sendPos);
        adapter.setCheckMode(true);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int what, View v, int position, File item) {
                // Child-click codes: 0 check box, 1 file action, 2 directory action, 3 menu
                // icon.
                switch (what) {
                    case 0:
                        toggleItemSelected(position, item);
                        break;
                    case 1:
                        onFileAction(position, item);
                        break;
                    case 2:
                        onDirectoryAction(position, item);
                        break;
                    case 3:
                        showMenu(position);
                        break;
                }
            }
        });
        return adapter;
    }

    /**
     * Marks the given path in the adapter; nothing happens before the adapter exists.
     */
    protected void setAdapterTagFile(String path) {
        if (adapter != null) {
            ((FileListAdapter) adapter).setTagFile(path);
        }
    }

    @Override
    protected void onMenuDetail(Object item) {
        showDetail((File) item);
    }

    @Override
    protected void onMenuDelete(Object item) {
        deleteSingle((File) item);
    }

    @Override
    protected void onMenuBluetoothSend(Object item) {
        shareViaBluetooth((File) item);
    }

    @Override
    protected void onMenuShare(Object item) {
        shareSingle((File) item);
    }

    @Override
    protected void onMenuQrShare(Object item) {
        shareByQr((File) item);
    }

    @Override
    protected void onMenuSend(Object item) {
        addToSendList((File) item);
    }

    /**
     * Bridges the untyped base-class callback to the File overload above; every onMenu method here
     * casts the item to File in the same way.
     */
    @Override
    protected ArrayList getMenuItems(Object item) {
        return getMenuItems((File) item);
    }

    @Override
    protected void onMenuRename(Object item) {
        rename((File) item);
    }

    @Override
    protected void onMenuUnzip(Object item) {
        unzip((File) item);
    }

    @Override
    protected void onMenuInstall(Object item) {
        installFile((File) item);
    }

    @Override
    protected void onMenuOpen(Object item) {
        openFile((File) item);
    }

    /**
     * A click on a file is treated as a normal item click; subclasses may override this.
     */
    protected void onFileAction(int positionAsChild, File item) {
        onItemClick(positionAsChild, item);
    }

    /**
     * For directories and other non-regular files the click only toggles selection; a regular file
     * does nothing here.
     */
    private void onDirectoryAction(int positionAsChild, File item) {
        if (!item.isFile()) {
            toggleItemSelected(positionAsChild, item);
        }
    }

    /**
     * Holds the fragment through a weak reference: the background step finds the file's index in
     * the preview list, and the result step opens the preview at that index.
     */
    private static class PreviewIndexTask extends WeakAsyncTask<SendFileFragment, File, Void, Integer> {
        private PreviewIndexTask(SendFileFragment fragment) {
            super(fragment);
        }

        @Override
        protected Integer doInBackground(File... params) {
            return lookupPreviewIndex(params);
        }

        @Override
        protected void onResult(Integer result) {
            onIndexFound(result);
        }

        protected Integer lookupPreviewIndex(File... params) {
            SendFileFragment fragment = getReference();
            if (FragmentUtils.isUnavailable(fragment)) {
                // A fragment that is no longer available yields -1, which onIndexFound treats as
                // "no preview".
                return -1;
            }
            List<File> previewList = fragment.getPreviewList();
            // indexOf returns -1 when the file is not in the preview list, so no preview opens.
            return previewList.indexOf(params[0]);
        }

        protected void onIndexFound(Integer index) {
            // Only a non-negative index opens the preview.
            if (index > -1) {
                getReference().showPreview(index);
            }
        }
    }
}
