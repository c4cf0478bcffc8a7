/*
 * Drives the dialogs around compressing files and extracting archives. compressWithCheck measures
 * the selected files on a background executor and warns when they exceed the free space.
 * promptZipName then asks for a unique name, and startZip runs ZipUtils.createZipFile under a
 * progress dialog; unzip starts ArchiveExtractor.extractAsync under its own progress dialog. Both
 * completion paths move to the UI thread, wait 500 ms, dismiss the dialog, drop results the user
 * cancelled by matching a recorded hash, report failure, and then forward the code to the caller's
 * callback. The dialog and task fields hold only the latest operation, so overlapping calls
 * overwrite them.
 */
package com.brivanix.kuaiya.ws.component.archive;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.storage.StorageUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.input.InputDialog;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.dialog.progress.DmProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * 压缩和解压缩过程中出现的对话框
 */
public class ArchiveActionDialogs {
    /**
     * Latest extraction thread; the unzip cancel button reads its destination path and calls its
     * cancel.
     */
    private ArchiveExtractor.ExtractThread extractTask;
    /**
     * Zip progress dialog; the cancel button sets it to null so the delayed completion does not
     * dismiss it again.
     */
    private DmProgressDialog progressDialog;
    /**
     * Unzip progress dialog, set to null by its cancel button for the same reason.
     */
    private DmProgressDialog unzipDialog;
    /**
     * Destination folder of the last extraction that reported success.
     */
    private String unzipPath;
    /**
     * Path reported by the last zip that succeeded.
     */
    private String zipPath;
    /**
     * Hashes of request.files for zips the user cancelled; each completion removes one matching
     * entry and then reports nothing. Two jobs over an equal file list share one hash.
     */
    private ArrayList<Integer> cancelledZipHashes = new ArrayList<>();
    /**
     * Hashes of extraction destination paths cancelled while FileUtils.isCancellable was false;
     * the completion handler removes the entry and deletes the extracted folder instead of
     * reporting.
     */
    private ArrayList<Integer> cancelledUnzipHashes = new ArrayList<>();

    /**
     * 创建压缩的请求，应该确保当前空间足够
     *
     * @param activity 发起压缩的activity
     * @param request 压缩的请求
     * @param callback 完成压缩后的回调
     */
    public void compressWithCheck(final Activity activity, final ArchiveRequest request, final ResultCallback callback) {
        //正在获取可用空间的对话框
        DmProgressDialog.Builder progressBuilder = new DmProgressDialog.Builder(activity);
        // The size scan polls isShowing on this dialog, so closing it stops the scan early, and
        // the result handler then ignores the outcome.
        progressBuilder.setMessage(AppResources.StringRes.comm_please_wait);
        progressBuilder.setNegativeButton(AppResources.StringRes.comm_cancel, null);
        progressBuilder.setCancelable(false);
        final DmProgressDialog progress = progressBuilder.build();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean isSpaceEmpty = false;
                // files must hold at least one entry, because the first file alone decides whether
                // the SD card or internal storage is measured.
                ArrayList<File> files = request.files;
                //选择文件所在存储位置的可用空间
                long usable = FileUtils.isOnSdCard(files.get(0)) ?
                        StorageUtils.getSpaceInfo((String) StorageUtils.getInstance().getSdCardPaths().get(0))[1] :
                        StorageUtils.getSpaceInfo(StorageUtils.getInstance().getInternalStoragePath())[1];
                //选择文件的总大小
                long sum = 0;
                for (File picked : request.files) {
                    if (!progress.isShowing()) {
                        break;
                    }
                    sum += FileUtils.getSize(picked);
                    // Stops at the first overflow. For example, with 100 MB usable and files of 60
                    // MB and 50 MB, the total is 110 MB after the second file, so the result is
                    // true and later files are not sized.
                    if (sum > usable) {
                        //选择的文件总大小超过可用空间
                        isSpaceEmpty = true;
                        break;
                    }
                }
                emitter.onNext(isSpaceEmpty);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        // The later subscribeOn(mainThread) makes this hook run on the main thread
                        // so the dialog shows there, while the earlier subscribeOn runs the scan
                        // on the TaskExecutor pool.
                        progress.show();
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean result) throws Exception {
                        // A dialog that is already closed means the scan was abandoned, so no
                        // prompt follows.
                        if (progress == null || !progress.isShowing()) return;
                        progress.dismiss();
                        // Too little space still lets the user go on to naming through the
                        // positive button.
                        if (result) {
                            //可用存储空间不足，提示用户
                            MessageDialog.MessageDialogBuilder alertBuilder = new MessageDialog.MessageDialogBuilder(activity);
                            alertBuilder.setTitle(AppResources.StringRes.comm_zip);
                            alertBuilder.setMessage(AppResources.StringRes.comm_zip_storage_too_small);
                            alertBuilder.setNegativeButton(AppResources.StringRes.comm_cancel, null);
                            alertBuilder.setPositiveButton(AppResources.StringRes.comm_zip, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptZipName(activity, request, callback);
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.show();
                        } else {
                            //可用存储空间足够，继续压缩
                            promptZipName(activity, request, callback);
                        }
                    }
                });
    }

    /**
     * 设置需要创建的压缩文件名
     */
    private void promptZipName(final Activity activity, final ArchiveRequest request, final ResultCallback callback) {
        // Prefills request.fileName. The positive button gets no listener here; the sure-click
        // listener attached to the shown dialog decides for itself whether to close it.
        final InputDialog.Builder builder = new InputDialog.Builder(activity);
        builder.setTitle(AppResources.StringRes.comm_zip_file_name);
        builder.setInputText(request.fileName);
        builder.setNegativeButton(AppResources.StringRes.comm_cancel, null);
        builder.setPositiveButton(AppResources.StringRes.comm_sure, DialogButtonStyle.BLUE, null);
        builder.setCancelable(false);
        final InputDialog dialog = builder.show();
        dialog.setOnSureClickListener(new InputDialog.OnSureClickListener() {
            @Override
            public void onSureClick(String input) {
                // For example, targetDir /sdcard/Zip and input docs give /sdcard/Zip/docs.zip. An
                // existing file keeps the dialog open with a toast so another name can be typed.
                String newZipPath = request.targetDir +
                        File.separator + input + ".zip";
                File zipDest = new File(newZipPath);
                if (zipDest.exists()) {
                    ToastUtil.show(AppResources.StringRes.comm_rename_has_file_with_same_name);
                } else {
                    dialog.dismiss();
                    // Stored before startZip because the progress message built there reads
                    // fileName from the request.
                    request.fileName = input;
                    startZip(activity, request, callback);
                }
            }
        });
    }

    /**
     * ZIP执行的对话框
     */
    private void startZip(final Activity activity, final ArchiveRequest request, final ResultCallback callback) {
        // The file list's hash tags this job so the cancel button and the completion handler can
        // recognise it.
        final int requestHash = request.files.hashCode();
        // The returned file is what the cancel button deletes. The result callback is moved to the
        // UI thread before it touches any dialog.
        final File file = ZipUtils.createZipFile(request, new ResultCallback() {
            @Override
            public void onResult(final int resultCode, final String path) {
                // Checked here and again after the delay, since the activity can finish during the
                // 500 ms wait.
                if (ActivityUtils.isFinished(activity))
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //延时500ms
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtils.isFinished(activity))
                                    return;
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (cancelledZipHashes.contains(requestHash)) {
                                    // The Integer cast makes remove match by value instead of
                                    // treating the hash as a list index.
                                    cancelledZipHashes.remove((Integer) requestHash);
                                    return;
                                }
                                // 1: 失败, 0: 成功
                                if (resultCode == 1) {
                                    ToastUtil.show(AppResources.StringRes.comm_zip_fail);
                                } else if (resultCode == 0) {
                                    zipPath = path;
                                }
                                // The caller receives every code from a job that was not
                                // cancelled, including failure.
                                if (callback != null) {
                                    callback.onResult(resultCode, path);
                                }
                            }
                        }, 500);
                    }
                });
            }
        });
        DmProgressDialog.Builder zipDialogBuilder = new DmProgressDialog.Builder(activity);
        zipDialogBuilder.setMessage(activity.getString(AppResources.StringRes.comm_zip_processing_percent, request.fileName + ".zip"));
        zipDialogBuilder.setNegativeButton(AppResources.StringRes.comm_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the hash and clearing progressDialog lets the later completion skip
                // both the dismiss and the result, while the partial zip is deleted.
                cancelledZipHashes.add(requestHash);
                progressDialog = null;
                if (file != null) {
                    file.delete();
                }
            }
        });
        zipDialogBuilder.setCancelable(false);
        progressDialog = zipDialogBuilder.show();
    }

    /**
     * 提供给解压缩任务使用的对话框
     *
     * @param activity 对话框的父亲
     * @param zipFile 需要被解压的本地压缩包
     * @param outputDir 解压缩的缩出目录
     * @param callback 完成后的回调
     */
    public void unzip(final Activity activity, final File zipFile, String outputDir, final ResultCallback callback) {
        // useUniquePath is true, so each archive extracts into its own new subfolder of outputDir
        // named after it.
        extractTask = ArchiveExtractor.extractAsync(zipFile, outputDir, true, new ResultCallback() {
            @Override
            public void onResult(final int resultCode, final String path) {
                if (ActivityUtils.isFinished(activity))
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //延时500ms
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtils.isFinished(activity))
                                    return;
                                // Any throw from dismiss is caught so the rest of the handler,
                                // including the callback, still runs.
                                try {
                                    if (unzipDialog != null) {
                                        unzipDialog.dismiss();
                                    }
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                                final String destPath = path;
                                // destPath is the same string ExtractThread was built with, so its
                                // hash matches the one the cancel button took from getDestPath.
                                int destHash = destPath.hashCode();
                                // Only cancels made while isCancellable was false land here. The
                                // thread was not stopped in that case, so its finished output is
                                // deleted on the executor and nothing is reported.
                                if (!FileUtils.isCancellable(zipFile) &&
                                        cancelledUnzipHashes.contains(destHash)) {
                                    //解压过程中被取消
                                    cancelledUnzipHashes.remove((Integer) destHash);
                                    //在后台删除被解压的文件
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtils.deleteFile(destPath, false);
                                        }
                                    });
                                    return;
                                }
                                // 1: 失败, 0: 成功
                                if (resultCode == 1) {
                                    //解压缩任务失败
                                    showUnzipFailure(activity, zipFile);
                                } else if (resultCode == 0) {
                                    unzipPath = path;
                                }
                                if (callback != null) {
                                    callback.onResult(resultCode, path);
                                }
                            }
                        }, 500);
                    }
                });
            }
        });
        DmProgressDialog.Builder unzipDialogBuilder = new DmProgressDialog.Builder(activity);
        unzipDialogBuilder.setMessage(activity.getString(AppResources.StringRes.comm_unzip_processing_percent, zipFile.getName()));
        unzipDialogBuilder.setNegativeButton(AppResources.StringRes.comm_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCancellable picks the cancel style. When it is true, the thread's flag is set,
                // so extraction stops after the current entry and the folder is deleted in the
                // background. When it is false, only the hash is recorded, and the completion
                // handler discards the result later.
                boolean fileDeleted = FileUtils.isCancellable(zipFile);
                if (!fileDeleted) {
                    cancelledUnzipHashes.add(extractTask.getDestPath().hashCode());
                }
                // Cleared so the completion handler does not dismiss the dialog again.
                unzipDialog = null;
                if (fileDeleted) {
                    if (extractTask != null) {
                        extractTask.cancel();
                    }
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (extractTask != null) {
                                FileUtils.deleteFile(extractTask.getDestPath(), false);
                            }
                        }
                    });
                }
            }
        });
        unzipDialogBuilder.setCancelable(false);
        unzipDialog = unzipDialogBuilder.show();
    }

    /**
     * 文件解压失败，提示使用外部软件打开
     */
    private void showUnzipFailure(final Activity activity, final File file) {
        // Offers to hand the archive that failed to extract to another app through
        // AppSettingsUtil.openWithOtherApp.
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
        builder.setTitle(AppResources.StringRes.comm_unzip_fail);
        builder.setMessage(AppResources.StringRes.comm_open_in_other_app);
        builder.setNegativeButton(AppResources.StringRes.comm_cancel, null);
        builder.setPositiveButton(AppResources.StringRes.comm_open, DialogButtonStyle.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingsUtil.openWithOtherApp(file);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
