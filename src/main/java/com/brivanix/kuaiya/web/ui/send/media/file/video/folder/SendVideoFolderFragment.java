/*
 * Shows video folders on the send screen, each row standing for the video files inside one folder,
 * plus an OtherVideoFolder row for a separate group. Menu actions first collect the folder's
 * videos with getVideoFiles and then send, share, Bluetooth-send or delete that list as a whole. A
 * row tap opens SendMediaActivity on the folder with extras that SendVideoFragment reads. The
 * folder list comes from an activity-scoped view model and reaches the adapter through updateList.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.video.folder;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.file.BaseSendFolderFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.FileListAdapter;
import com.brivanix.kuaiya.web.ui.send.media.file.video.OtherVideoFolder;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFile;

import java.io.File;
import java.util.ArrayList;

public class SendVideoFolderFragment extends BaseSendFolderFragment {
    @Override
    protected void onMenuDetail(File obj) {
        showDetail((File) obj);
    }

    @Override
    protected void onMenuDelete(File obj) {
        deleteItem((File) obj);
    }

    @Override
    protected void onMenuBluetoothSend(File obj) {
        shareBluetooth((File) obj);
    }

    @Override
    protected void onMenuShare(File obj) {
        shareSingle((File) obj);
    }

    @Override
    protected void onMenuQrShare(File obj) {
        shareQr((File) obj);
    }

    @Override
    protected void onMenuSend(File obj) {
        sendFile((File) obj);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.comm_video);
    }

    @Override
    public void toggleSelectAll() {
        // Opens the all-videos list instead of selecting rows; SendVideoFragment reads the
        // show-all extra to hide its title.
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", 3);
        intent.putExtra("intent_data_video_show_all", true);
        launchActivityForResult(intent, 12);
        EventLogger.logEvent("upload_video_see_all");
    }

    /**
     * The same six action keys are returned for every folder; the file argument is not consulted.
     */
    protected ArrayList<String> getMenuItems(File file) {
        ArrayList<String> items = new ArrayList<>();
        items.add("send");
        items.add("qr_share");
        items.add("blue_tooth_send");
        items.add("share");
        items.add("delete");
        items.add("detail");
        return items;
    }

    /**
     * Type code 3 is also given to UploadManager.sendFiles, FileUtils.listFiles,
     * FileUtils.getSize and TransferRequest.type below, and these must stay in step.
     */
    private ArrayList<File> getVideoFiles(File folder) {
        return FileUtils.getFileList(folder.getPath(), 3);
    }

    protected void sendFile(File folder) {
        // When ensureConnected returns true the method stops here and nothing is queued.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFiles(getVideoFiles(folder), 3);
        // The send effect is shown on the folder's current row index in the adapter.
        showSendEffect(adapter.indexOfItem(folder));
    }

    protected void shareQr(File folder) {
        openQrShare(folder);
        EventLogger.logEvent("send_menu_qr_share");
    }

    private void openQrShare(File folder) {
        File[] files = FileUtils.listFiles(folder, 3);
        // listFiles may yield null; only a folder with exactly one video shares that file
        // directly. With null, zero or, say, four files, the whole folder is shared as a
        // QrShareFile flagged as a video folder and addressed by its absolute path.
        if (files != null && files.length == 1) {
            QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(), files[0]);
        } else {
            QrShareFile file = new QrShareFile();
            file.mIsVideoFolder = true;
            file.mPath = folder.getAbsolutePath();
            QrShareActivity.Companion.startWithShareFile((BaseActivity) getActivity(), file);
        }
    }


    protected void shareBluetooth(File folder) {
        BluetoothSender.sendFiles(getContext(), getVideoFiles(folder));
        EventLogger.logEvent("upload_bluetooth");
    }

    protected void shareSingle(File folder) {
        // All of the folder's videos go into one request, and shareInfo is given null as its
        // second argument.
        TransferRequest request = new TransferRequest();
        request.type = 3;
        request.files = getVideoFiles(folder);
        viewModel.shareInfo(request, null);
        EventLogger.logEvent("upload_single_share");
    }

    protected void deleteItem(final File file) {
        // The video list is read once, before the dialog is shown. If ensureFilesAccessible flags any of
        // them, no dialog appears at all.
        final ArrayList<File> videoFiles = getVideoFiles(file);
        if (ensureFilesAccessible(videoFiles)) {
            return;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        builder.setMessage(String.format(getString(R.string.comm_sure_to_delete_item), file.getName()));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.comm_deleting, true);
                final ArrayList<File> files = new ArrayList<>(videoFiles);
                // The row is removed and onDataLoaded is told whether the list is now empty before
                // any file is deleted, so the list updates at once while the deletion runs on the
                // executor.
                adapter.removeItem(file);
                onDataLoaded(false, adapter.isEmpty());

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (File file : files) {
                            // Only the listed video files are passed to deleteFile, not the folder
                            // itself.
                            FileUtils.deleteFile(file, true);
                        }
                        // The progress closes and the reload, change notice and log event run on
                        // the executor thread, only after every file in the snapshot has been handled.
                        hideProgressDialog();
                        reloadList();
                        SendFileChangeReport.notifyFileChanged();
                        EventLogger.logEvent("upload_single_delete");
                    }
                });
            }
        });
        builder.show();
    }


    protected void showDetail(File folder) {
        // The folder's size is computed by FileUtils.getSize on the calling thread before the
        // dialog opens.
        FileDetailDialog.show(getActivity(), folder, FileUtils.getSize(folder, 3));
        EventLogger.logEvent("upload_detail");
    }

    @Override
    public void showEmptyView() {
        // The empty view names videos in both the headline and the description templates.
        showEmptyView(R.drawable.vc_file_video, String.format(getString(R.string.comm_no_item), getString(R.string.comm_video)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_video)));
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        FileListAdapter adapter = (FileListAdapter) super.createAdapter();

        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int action, View view, int position, File data) {
                switch (action) {
                    case 1:
                        try {
                            Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                            intent.putExtra("intent_data_send_pos", 3);
                            // The OtherVideoFolder row opens the other-videos mode, and any other
                            // row opens its folder by absolute path; both launches use request
                            // code 11.
                            if (data instanceof OtherVideoFolder) {
                                intent.putExtra("intent_data_video_show_other", true);
                                EventLogger.logEvent("upload_video_see_other_folder");
                            } else {
                                intent.putExtra("intent_data_video_folder_path", data.getAbsolutePath());
                                EventLogger.logEvent("upload_video_see_folder");
                            }
                            launchActivityForResult(intent, 11);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Action 2 opens the row menu, except on the OtherVideoFolder row, which
                        // gets no menu.
                        if (data instanceof OtherVideoFolder) return;
                        showMenu(position);
                        break;
                }
            }
        });

        return adapter;
    }

    @Override
    protected void initViewModel() {
        final SendBaseVMInfo info = new SendBaseVMInfo();
        info.limit = 500;
        // As in the other fragments, the factory runs only if the activity holds no
        // SendVideoFolderViewModel yet; each published folder list is handed to updateList.
        this.viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendVideoFolderViewModel(info);
            }
        }).get(SendVideoFolderViewModel.class);
        ((SendVideoFolderViewModel) viewModel).getFilesLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    protected int getListFooterType() {
        return 11;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }
}
