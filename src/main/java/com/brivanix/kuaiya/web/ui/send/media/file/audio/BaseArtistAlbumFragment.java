/*
 * Base fragment for audio lists where each row maps to a list of files. A row, or the current
 * multi-selection, is turned into files and sent to one of five actions: upload, QR sharing, a
 * BluetoothSender transfer, a share request through the view model, or deletion. Subclasses supply
 * a row's files through getAudioFiles, the selection's files through getSelectAudioList, and the
 * noun for the delete prompt. Single-row actions pass true as isOneItem and bulk actions pass
 * false. That flag decides whether the list is reset, the ad view hidden or the share completion
 * reported.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio;

import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendMediaFragment;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseArtistAlbumFragment<T> extends SendMediaFragment<T> {

    /**
     * Every row gets the same five keys in this order, and a new list is built on each call; the
     * row argument is not consulted.
     */
    @Override
    protected ArrayList<String> getMenuItems(T t) {
        ArrayList<String> menus = new ArrayList<>();
        menus.add("send");
        menus.add("qr_share");
        menus.add("blue_tooth_send");
        menus.add("share");
        menus.add("delete");
        return menus;
    }

    @Override
    protected void onMenuSend(T t) {
        // The row's adapter index goes on to showSendEffect; the bulk path passes -1 instead.
        sendFiles(getAudioFiles(t), true, adapter.indexOfItem(t));
    }

    @Override
    protected void onMenuQrShare(T t) {
        QrShareActivity.Companion.startWithFiles((BaseActivity) getActivity(), getAudioFiles(t));
        EventLogger.logEvent("send_menu_qr_share");
    }

    @Override
    protected void onMenuBluetoothSend(T t) {
        // Goes through shareFiles, which hands the files to BluetoothSender.
        shareFiles(getAudioFiles(t), true);
        EventLogger.logEvent("upload_bluetooth");
    }

    @Override
    protected void onMenuShare(T t) {
        // Goes through bluetoothSendFiles, which submits a TransferRequest to the view model's
        // shareInfo.
        bluetoothSendFiles(getAudioFiles(t), true);
        EventLogger.logEvent("upload_single_share");
    }

    @Override
    protected void onMenuDelete(T t) {
        deleteFiles(getAudioFiles(t), true);
        EventLogger.logEvent("upload_single_delete");
    }

    protected abstract ArrayList<File> getAudioFiles(T t);

    @Override
    protected void onMultiSend() {
        // With isOneItem false the -1 position is never read.
        sendFiles(getSelectAudioList(), false, -1);
    }

    protected void sendFiles(final ArrayList<File> selectAudioList, boolean isOneItem, int pos) {
        // When ensureConnected returns true the method stops here, so no upload, animation or
        // reset happens.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }

        ArrayList<File> files = new ArrayList<>(selectAudioList);
        UploadManager.getInstance().sendFiles(files, 2);
        // A single row gets the per-item effect at pos; a bulk send plays the general animation
        // and then clears and reloads the list through resetAndRefresh.
        if (isOneItem) {
            showSendEffect(pos);
        } else {
            startSendAnim();
        }
        if (!isOneItem) {
            resetAndRefresh();
        }
    }

    protected abstract ArrayList<File> getSelectAudioList();

    @Override
    protected boolean isGroupedItem() {
        return true;
    }

    @Override
    protected boolean isSingleFileItem() {
        return false;
    }

    @Override
    protected void onMultiQrShare() {
        QrShareActivity.Companion.startWithFiles((BaseActivity) getActivity(), getSelectAudioList());
        showAdView();
    }

    @Override
    protected void onMultiBluetoothSend() {
        shareFiles(getSelectAudioList(), false);
    }

    /**
     * Bulk sends also hide the ad view; nothing is logged or reset here.
     */
    private void shareFiles(ArrayList<File> selectAudioList, boolean isOneItem) {
        ArrayList<File> files = new ArrayList<>(selectAudioList);
        BluetoothSender.sendFiles(getContext(), files);
        if (!isOneItem) {
            hideAdView();
        }
    }

    @Override
    protected void onMultiShare() {
        bluetoothSendFiles(getSelectAudioList(), false);
    }

    /**
     * The request type comes from mapType applied to the inherited sendPos, not from the files.
     * Only a successful bulk request triggers onShareFinished; single-row success and any error
     * leave the screen as it is.
     */
    private void bluetoothSendFiles(final ArrayList<File> selectAudioList, final boolean isOneItem) {
        TransferRequest transferRequest = new TransferRequest();
        transferRequest.type = UploadManager.mapType(sendPos);
        transferRequest.files = selectAudioList;
        viewModel.shareInfo(transferRequest, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                if (!isOneItem) {
                    onShareFinished();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    protected void onMultiDelete() {
        deleteFiles(getSelectAudioList(), false);
        EventLogger.logEvent("upload_delete");
    }

    protected abstract String getMultiDeleteTip();

    /**
     * When ensureFilesAccessible returns true, nothing is shown or deleted. Otherwise only the red
     * positive button of the confirmation starts deletion, and cancel does nothing.
     */
    private void deleteFiles(final ArrayList<File> audioFiles, final boolean isOneItem) {
        if (ensureFilesAccessible(audioFiles)) {
            return;
        }
        com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.comm_delete);
        dialogBuilder.setMessage(String.format(getString(R.string.comm_sure_to_delete_select_items), getMultiDeleteTip()));
        dialogBuilder.setNegativeButton(R.string.comm_cancel, null);
        dialogBuilder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.comm_deleting, true);

                // The worker iterates this copy, so later changes to audioFiles cannot reach it.
                final ArrayList<File> audioFiles2 = new ArrayList<>(audioFiles);
                if (!isOneItem) {
                    adapter.removeSelected();
                }
                // The list is updated before any file is deleted: an empty adapter switches to the
                // no-data state, otherwise the action bar, bottom bar and data are refreshed.
                if (adapter.isEmpty()) {
                    onDataLoaded(false, adapter.isEmpty());
                } else {
                    refreshActionBar();
                    updateBottomView();
                    loadData();
                }

                // Files are deleted off the main thread. The progress closes, and onItemsDeleted and
                // the change report run, only after every file in the copy has been tried.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (File file : audioFiles2) {
                            FileUtils.deleteFile(file, true);
                        }
                        hideProgressDialog();
                        onItemsDeleted();
                        SendFileChangeReport.notifyFileChanged();
                    }
                });
            }
        });
        dialogBuilder.show();
    }

}
