/*
 * Lists the screen recordings in the recording directory and runs actions on one or several of
 * them: sending through the upload manager, QR or Bluetooth sharing, external sharing, a detail
 * dialog and deletion. Construction starts loading that directory and asks for a refresh. loadData
 * builds the list by reading the directory and dropping the file still being recorded. Each action
 * method hands the work to a helper and then logs an analytics event. The nested click listeners
 * delete files off the main thread, report the change, then run the caller's callback and close
 * the progress dialog, in that order.
 */
package com.brivanix.kuaiya.web.ui.screenRecord

import android.app.Activity
import android.content.Context
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.storage.StoragePaths
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI
import java.io.File

class ScreenRecordViewModel(vmInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<File>>(vmInfo) {

    /**
     * Runs at construction, so loading of the recording directory starts and a refresh is
     * requested as soon as the model exists.
     */
    init {
        startLoading(StoragePaths.getInstance().screenRecordDir)
        requestRefresh()
    }

    /**
     * The list is rebuilt from disk on every load through createLiveData, so it reflects deletions
     * made by the listeners below.
     */
    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<File> {
        val files = FileUtils.getFileList(StoragePaths.getInstance().screenRecordDir, 3, 1)
        // 正在录制的文件不显示
        val lastFile = ControlView.mRecordingPath
        // An empty path means nothing is being recorded, so nothing is removed. Otherwise the File
        // built from the path is removed by equality. java.io.File compares path strings, so the
        // recording path must match the listed entry's path form.
        if (!lastFile.isEmpty()) {
            files.remove(File(lastFile))
        }

        return  files


    }

    fun deleteFile(data: File) {
        AppSettingsUtil.deleteFile(data)
    }

    /**
     *  发送文件
     */
    fun sendFile(activity: BaseActivity, data: File): Boolean {
        // When ensureConnected returns true, nothing is queued or logged and false is returned.
        // Only the other branch sends the file and reports true.
        return if (UploadManager.ensureConnected(activity)) {
            false
        } else {
            UploadManager.getInstance().sendFile(data, 3)
            EventLogger.logEvent("sreenrecord_menu_send")
            true
        }
    }

    /**
     *  批量发送文件
     */
    fun sendFiles(activity: BaseActivity, dataList: ArrayList<File>): Boolean {
        // Same rule as sendFile, applied to the whole list in one upload call.
        return if (UploadManager.ensureConnected(activity)) {
            false
        } else {
            UploadManager.getInstance().sendFiles(dataList, 3)
            EventLogger.logEvent("sreenrecord_edit_send_send")
            true
        }
    }

    /**
     * 二维码分享
     */
    fun shareViaQrCode(activity: BaseActivity, data: File) {
        QrShareActivity.startWithFile(activity, data)
        EventLogger.logEvent("sreenrecord_menu_qrshare")
    }

    /**
     * 批量二维码分享
     */
    fun shareFilesViaQrCode(activity: BaseActivity, dataList: ArrayList<File>) {
        QrShareActivity.startWithFiles(activity, dataList)
        EventLogger.logEvent("sreenrecord_edit_qrshare")
    }

    /**
     * 分享文件
     */
    fun shareViaBluetooth(context: Context, data: File) {
        BluetoothSender.sendFile(context, data)
        EventLogger.logEvent("sreenrecord_menu_bluetooth_send")
    }

    /**
     * 批量分享文件
     */
    fun shareFilesViaBluetooth(context: Context, dataList: ArrayList<File>) {
        BluetoothSender.sendFiles(context, dataList)
        EventLogger.logEvent("sreenrecord_edit_bluetooth_send")
    }

    /**
     * 外部分享
     */
    fun shareFile(data: File) {
        AppSettingsUtil.shareFile(3, data)
        EventLogger.logEvent("sreenrecord_menu_share")
    }

    /**
     * 显示文件详细信息
     */
    fun showFileDetail(activity: Activity, data: File) {
        FileDetailDialog.show(activity, data)
        EventLogger.logEvent("sreenrecord_menu_detail")
    }

    class SingleFileDeleteListener(
            private val file: File, private val activity: BaseActivity, private val callback: () -> Unit) : View.OnClickListener {

        override fun onClick(v: View) {
            // The coroutine runs on the UI dispatcher, so showing the dialog, the callback and
            // hiding the dialog stay on the main thread. run(CommonPool) suspends it until
            // deletion finishes on the pool, so the callback sees the file already gone.
            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)

                run(CommonPool) {
                    FileUtils.deleteFile(file, true)
                    // The change report is sent inside the background block, after the delete, so
                    // listeners hear of it only once the file is removed.
                    SendFileChangeReport.notifyFileChanged()
                }
                callback()
                EventLogger.logEvent("sreenrecord_menu_delete")
                activity.hideProgressDialog()
            }
        }
    }

    class MultiFileDeleteListener(private val activity: BaseActivity, private val files: ArrayList<File>, private val callback: () -> Unit) : View.OnClickListener {

        override fun onClick(v: View) {

            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)

                run(CommonPool) {
                    // Iterating a copy keeps the loop from failing with
                    // ConcurrentModificationException if the shared list is changed while deletion
                    // runs on the pool thread.
                    for (file in ArrayList(files)) {
                        FileUtils.deleteFile(file, true)
                    }
                    // One change report covers the whole batch and is sent after every file is
                    // deleted. An empty list still triggers it.
                    SendFileChangeReport.notifyFileChanged()
                }
                callback()
                EventLogger.logEvent("sreenrecord_edit_delete")
                activity.hideProgressDialog()
            }
        }
    }
    /**
     * Runs the same sequence as SingleFileDeleteListener: show progress, delete and report on the
     * pool, then callback, log and hide. It logs the same event name.
     */
    class SingleFileDeleteInlineListener(
            private val file: File, private val activity: BaseActivity, private val callback: () -> Unit) : View.OnClickListener {

        override fun onClick(v: View) {
            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)

                run(CommonPool) {
                    FileUtils.deleteFile(file, true)
                    SendFileChangeReport.notifyFileChanged()
                }
                callback()
                EventLogger.logEvent("sreenrecord_menu_delete")
                activity.hideProgressDialog()
            }
        }
    }


    /**
     * Mirrors MultiFileDeleteListener step for step, including iterating a copy and sending a
     * single change report after the loop.
     */
    class MultiFileDeleteInlineListener(private val activity: BaseActivity, private val files: ArrayList<File>, private val callback: () -> Unit) : View.OnClickListener {

        override fun onClick(v: View) {
            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)

                run(CommonPool) {
                    for (file in ArrayList(files)) {
                        FileUtils.deleteFile(file, true)
                    }
                    SendFileChangeReport.notifyFileChanged()
                }
                callback()
                EventLogger.logEvent("sreenrecord_edit_delete")
                activity.hideProgressDialog()
            }
        }
    }

}
