/*
 * Lists image folders for the album tab and acts on whole folders. Share, Bluetooth and delete
 * turn each folder into its files through FileUtils.listFiles. Send passes the folders to
 * UploadManager.sendImageFolders, and QR share passes folder paths, or the single file of a
 * one-file folder. Folders come from a SendImageFolderViewModel scoped to the activity. Tapping a
 * folder opens SendMediaActivity on it with requestCode; a RESULT_OK coming back is forwarded to
 * this activity's caller, so a pick can finish through the nested pages. Pick mode turns off check
 * boxes, multi-select, sending and ads, and shows back as the title text.
 */
package com.brivanix.kuaiya.web.ui.send.media.image.folder;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.base.SendMediaFragment;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 相册
 *
 */
public class SendImageFolderFragment
        extends SendMediaFragment {
    /**
     * Read from the intent. It is also passed to the nested folder page, so both pages run in the
     * same mode.
     */
    private boolean pickImage;
    /**
     * Request code used to open the nested folder page; onActivityResult compares against it.
     */
    private final int requestCode = 100;

    /**
     * Each menu callback casts its item to File and hands it to the matching folder action below.
     */
    @Override
    protected void onMenuDetail(Object file) {
        showDetail((File) file);
    }

    @Override
    protected void onMenuDelete(Object file) {
        deleteFile((File) file);
    }

    @Override
    protected void onMenuBluetoothSend(Object file) {
        shareByBluetooth((File) file);
    }

    @Override
    protected void onMenuShare(Object file) {
        shareFile((File) file);
    }

    @Override
    protected void onMenuQrShare(Object file) {
        shareByQrCode((File) file);
    }

    @Override
    protected void onMenuSend(Object file) {
        sendFile((File) file);
    }

    @Override
    protected ArrayList getMenuItems(Object file) {
        // Every folder gets the same six actions, whatever it contains.
        return getFileActions((File) file);
    }

    @Override
    protected int getListFooterType() {
        return 12;
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // With a null intent, pickImage stays false.
            pickImage = intent.getBooleanExtra("intent_data_image_is_pick_image", false);
        }

    }

    @Override
    protected String getTitleLeft() {
        if (pickImage) {
            return getString(R.string.comm_back);
        } else {
            return super.getTitleLeft();
        }
    }

    @Override
    protected boolean isTitleShown() {
        return !pickImage;
    }

    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        if (pickImage) {
            // In pick mode the right title button is hidden here, and only its enabled state
            // follows the selection.
            titleView.setRightButtonVisible(false);
            titleView.setRightButtonEnable(adapter.getSelectedCount() > 0);
        }
    }

    @Override
    protected int getUpdateThrottle() {
        return 1000;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        // 设置宽度固定为3等分
        titleTabView.setWidthPx((int) getResources().getDimension(R.dimen.titletabview_width_3_tabs));
        titleTabView.setLeftButtonText(R.string.comm_all);
        titleTabView.setMiddleButtonText(R.string.comm_camera);
        titleTabView.setRightButtonText(R.string.comm_gallery);
        titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
        // Same tab setup as the grid pages, except that this page marks the right tab.
        titleTabView.selectRightButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check skips the reselect while titleTabView has not been assigned.
        if (titleTabView != null) {
            titleTabView.selectRightButton();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK. Only a successful result from the folder page opened with
        // requestCode is passed on, with the same intent, before this activity closes, so the
        // paths picked in SendImageGridFragment reach the original caller. Any other result leaves
        // this page open.
        if (i == requestCode && i2 == -1) {
            getActivity().setResult(i2, intent);
            getActivity().finish();
        }
    }

    @Override
    protected boolean supportsMultiSelect() {
        return !pickImage;
    }

    protected ArrayList<String> getFileActions(File file) {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("send");
        actions.add("qr_share");
        actions.add("blue_tooth_send");
        actions.add("share");
        actions.add("delete");
        actions.add("detail");
        return actions;
    }

    protected void shareFile(File file) {
        // Collects the folder's files and passes them to shareInfo with no listener, so nothing
        // else runs when it completes. A folder that lists nothing gives an empty request.
        ArrayList<File> files = new ArrayList<>();
        collectFiles(file, files);
        TransferRequest transferRequest = new TransferRequest();
        transferRequest.files = files;
        transferRequest.type = 1;
        viewModel.shareInfo(transferRequest, null);
        EventLogger.logEvent("upload_single_share");
    }

    protected void sendFile(File file) {
        BaseActivity activity = (BaseActivity) getActivity();
        // When ensureConnected returns true, the send stops. Otherwise the single folder is
        // queued, and the send effect plays at its position in the adapter.
        if (UploadManager.ensureConnected(activity)) {
            return;
        }
        UploadManager.getInstance().sendImageFolders(new ArrayList<>(Arrays.asList(file)));
        showSendEffect(adapter.indexOfItem(file));
    }

    protected void shareByQrCode(File file) {
        showQrShare(file);
        EventLogger.logEvent("send_menu_qr_share");
    }

    private void showQrShare(File file) {
        File[] sendPaths = FileUtils.listFiles(file, 1);
        // A folder listing exactly one file is shared as that file. A null listing, an empty
        // folder or a larger folder is shared as an image folder by its path.
        if (sendPaths != null && sendPaths.length == 1) {
            QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(), sendPaths[0]);
        } else {
            QrShareFile qrShareFile = new QrShareFile();
            qrShareFile.mIsImageFolder = true;
            qrShareFile.mPath = file.getAbsolutePath();
            QrShareActivity.Companion.startWithShareFile((BaseActivity) getActivity(), qrShareFile);
        }
    }

    protected void shareByBluetooth(File file) {
        // The Bluetooth list comes from getFileList on the folder path, not from collectFiles.
        BluetoothSender.sendFiles(getContext(), FileUtils.getFileList(file.getPath(), 1));
        EventLogger.logEvent("upload_bluetooth");
    }

    protected void deleteFile(File file) {
        // A single folder goes through the same confirmation as a multi-delete. The single flag
        // makes the dialog name the folder and remove only this item.
        ArrayList<File> selectedList = new ArrayList<>(1);
        selectedList.add(file);
        confirmDelete(selectedList, true);
        EventLogger.logEvent("upload_single_delete");
    }

    protected void showDetail(File file) {
        // The size shown is what FileUtils.getSize returns for the whole folder.
        FileDetailDialog.show(getActivity(), file, FileUtils.getSize(file, 1));
        EventLogger.logEvent("upload_detail");
    }

    @Override
    protected void onMultiSend() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (UploadManager.ensureConnected(activity)) {
            return;
        }
        // The selection is copied, so resetAndRefresh afterwards changes the adapter without
        // touching the list given to UploadManager.
        ArrayList<File> files = new ArrayList<File>(adapter.getSelectedItems());
        UploadManager.getInstance().sendImageFolders(files);
        startSendAnim();
        resetAndRefresh();
    }


    @Override
    protected void onMultiQrShare() {
        // One selected folder takes the single-folder path, which may share a lone file. Any other
        // count, zero included, goes as a list of folder paths. The ad view is shown afterwards in
        // both cases.
        if (adapter.getSelectedCount() == 1) {
            showQrShare((File) adapter.getSelectedItems().get(0));
        } else {
            QrShareFile qrShareFile = new QrShareFile();
            qrShareFile.mIsImageFolder = true;
            ArrayList<String> pathList = new ArrayList<>();
            for (File file : (ArrayList<File>) adapter.getSelectedItems()) {
                pathList.add(file.getAbsolutePath());
            }
            qrShareFile.mPathList = pathList;
            QrShareActivity.Companion.startWithShareFile((BaseActivity) getActivity(), qrShareFile);
        }
        showAdView();
    }

    @Override
    protected void onMultiBluetoothSend() {
        // The files of all selected folders go into one flat list before the Bluetooth send, and
        // then the ad view is hidden.
        ArrayList<File> files = new ArrayList<>();
        for (File file : (ArrayList<File>) adapter.getSelectedItems()) {
            collectFiles(file, files);
        }
        BluetoothSender.sendFiles(getContext(), files);
        hideAdView();
    }

    @Override
    protected void onMultiShare() {
        final ArrayList<File> files = new ArrayList<>();
        for (File file : (ArrayList<File>) adapter.getSelectedItems()) {
            collectFiles(file, files);
        }
        TransferRequest request = new TransferRequest();
        request.type = 1;
        request.files = files;
        // Unlike the single-folder share, this one passes a listener, so shareFiles runs once the
        // share info succeeds.
        viewModel.shareInfo(request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                shareFiles();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void collectFiles(File file, ArrayList<File> files) {
        // A null listing adds nothing, so an unreadable folder contributes no files.
        File[] folderFiles = FileUtils.listFiles(file, 1);
        if (folderFiles != null) {
            files.addAll(Arrays.asList(folderFiles));
        }
    }

    @Override
    protected void onMultiDelete() {
        // Passes the adapter's selected list as is; confirmDelete makes its own copy before
        // removing anything.
        confirmDelete(adapter.getSelectedItems(), false);
        EventLogger.logEvent("upload_delete");
    }

    private void confirmDelete(final ArrayList<File> files, final boolean single) {
        // If any folder needs SD-card authorization, the file-management settings open and no
        // dialog is shown, so nothing is deleted.
        if (SdCardAuth.anyNeedsAuthorization(files)) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        // A single delete names the folder in the message; a multi-delete uses the image label
        // instead.
        builder.setMessage(String.format(getString
                        (single ? R.string.comm_sure_to_delete_item
                                : R.string.comm_sure_to_delete_select_items),
                single ? files.get(0).getName() : getString(R.string.comm_image)));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On confirm, items leave the adapter first so the list updates at once,
                        // and the files are then deleted on a TaskExecutor thread.
                        showProgressDialog(R.string.comm_deleting, true);
                        // Copied before the adapter changes, so the background loop runs over a
                        // list that the removal below cannot alter.
                        final ArrayList<File> selectedList = new ArrayList<File>(files);
                        if (single) {
                            adapter.removeItem(selectedList.get(0));
                        } else {
                            adapter.removeSelected();
                        }
                        // If the adapter is now empty, the empty state is shown; otherwise the
                        // title, bottom bar and after-delete hook are refreshed.
                        if (adapter.isEmpty()) {
                            onDataLoaded(false, true);
                        } else {
                            refreshActionBar();
                            updateBottomView();
                            onItemsDeleted();
                        }
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                for (File file : selectedList) {
                                    deleteFolderFiles(file);
                                }
                                // The progress dialog closes and the change report runs only after
                                // every folder has been processed.
                                hideProgressDialog();
                                SendFileChangeReport.notifyFileChanged();
                            }
                        });
                    }
                });
        builder.show();
    }

    private void deleteFolderFiles(File folder) {
        // Deletes only the files that listFiles returns for the folder, each with
        // FileUtils.deleteFile(file, true); the folder itself is never passed to deleteFile. A
        // null or empty listing deletes nothing.
        final File[] files = FileUtils.listFiles(folder, 1);
        if (files != null && files.length > 0) {
            for (File file : files) {
                FileUtils.deleteFile(file, true);
            }
        }
    }

    @Override
    protected void initEmptyView() {
        showEmptyView(R.drawable.vc_file_image, String.format
                (getString(R.string.comm_no_item), getString(R.string.comm_image)),
                String.format(getString(R.string.send_empty_desc), getString
                        (R.string.comm_image)));
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        ImageFolderAdapter adapter = new ImageFolderAdapter(getActivity());
        // Check boxes are shown only outside pick mode.
        adapter.setCheckMode(!pickImage);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int action, View view, final int position, final File file) {
                // Child-click actions: 0 toggles selection, 1 opens the folder and 2 shows the
                // item menu; any other value does nothing.
                switch (action) {
                    case 0:
                        toggleItemSelected(position, file);
                        break;
                    case 1:
                        // open the folder's images in a new send page
                        try {
                            Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                            // The new page receives the folder path and the pick flag, which
                            // SendImageGridFragment.readIntentExtras reads so that the folder is
                            // shown in the same mode.
                            intent.putExtra("intent_data_send_pos", 1);
                            intent.putExtra("intent_data_image_folder_path", file.getAbsolutePath());
                            intent.putExtra("intent_data_image_is_pick_image", pickImage);
                            startActivityForResultWithAnim(intent, requestCode, 11);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        EventLogger.logEvent("upload_imagefolder_see_folder");
                        break;
                    case 2:
                        showMenu(position);
                        break;
                }
            }
        });
        return adapter;
    }

    @Override
    protected void initViewModel() {
        final SendBaseVMInfo vmInfo = new SendBaseVMInfo();
        vmInfo.application = getActivity().getApplication();
        vmInfo.limit = 500;

        // Scoped to the activity rather than the fragment, so the same SendImageFolderViewModel
        // instance is kept across this fragment being recreated within that activity. The factory
        // always builds it from vmInfo.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls) {
                return (T) new SendImageFolderViewModel(vmInfo);
            }
        }).get(SendImageFolderViewModel.class);

        ((SendImageFolderViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> arrayList) {
                updateList(arrayList);
            }
        });
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.de;
    }

    @Override
    protected boolean isSendAllowed() {
        return !pickImage;
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads appear only outside pick mode, and only when the parent also allows them.
        return !pickImage && super.isAdEnabled();
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isTabEnabled() {
        return true;
    }
}
