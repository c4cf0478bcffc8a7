/*
 * Backs the camera photo screen by loading the files of the web camera storage folder as its data
 * and running the actions the screen offers on one or several images. Send actions first call
 * UploadManager.ensureConnected and return whether the files were handed to the upload manager.
 * Share, QR and Bluetooth actions pass the files to other components. Delete actions confirm in a
 * dialog, delete off the main thread and then call back. GIF creation goes through a speed dialog
 * whose listener builds the GIF and opens GifActivity.
 */
package com.brivanix.kuaiya.web.ui.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.gif.GifActivity
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerateListener
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerator
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedDialog
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedHelper
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.storage.StoragePaths
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import java.io.File

class CameraViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<File>>(baseVMInfo) {
    /**
     * Declared above init because Kotlin runs property initializers and init blocks in source
     * order; moved below, startLoading would receive null.
     */
    private val savePath: String = StoragePaths.getInstance().webCameraDir

    /**
     * startLoading gets the folder before requestRefresh is called, so the first load starts as
     * soon as the view model exists.
     */
    init {
        startLoading(savePath)
        requestRefresh()
    }

    /**
     * Each load reads the folder again through createLiveData, so files deleted or added since the
     * last load show up on the next one.
     */
    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<File> {
        return FileUtils.getFileList(savePath, 1, 1)
    }

    /**
     * 发送单个图片
     */
    fun sendImage(activity: BaseActivity, data: File): Boolean {
        // When ensureConnected returns true, nothing is sent or logged and the caller gets false;
        // only the other path queues the file and returns true.
        if (UploadManager.ensureConnected(activity)) {
            return false
        }
        UploadManager.getInstance().sendFile(data, 1)
        EventLogger.logEvent("camera_send")
        return true
    }

    /**
     * 发送多个图片
     */
    fun sendImages(activity: BaseActivity, dataList: ArrayList<File>): Boolean {
        // Same guard as sendImage; the whole list goes to UploadManager in one sendFiles call.
        if (UploadManager.ensureConnected(activity)) {
            return false
        }
        UploadManager.getInstance().sendFiles(dataList, 1)
        EventLogger.logEvent("camera_multi_send")
        return true
    }

    /**
     * 单个二维码分享
     */
    fun shareQrCode(activity: BaseActivity, data: File) {
        QrShareActivity.startWithFile(activity, data)
        EventLogger.logEvent("camera_qr_share")
    }

    /**
     * 多个二维码分享
     */
    fun shareQrCodes(activity: BaseActivity, dataList: ArrayList<File>) {
        QrShareActivity.startWithFiles(activity, dataList)
        EventLogger.logEvent("camera_multi_qr_share")
    }

    /**
     * 单个- 蓝牙分享
     */
    fun shareByBluetooth(context: Context, data: File) {
        BluetoothSender.sendFile(context, data)
        EventLogger.logEvent("camera_bluetooth_send")
    }

    /**
     * 多个- 蓝牙分享
     */
    fun shareByBluetoothMultiple(context: Context, dataList: ArrayList<File>) {
        BluetoothSender.sendFiles(context, dataList)
        EventLogger.logEvent("camera_multi_bluetooth_send")
    }

    /**
     * 制作Gif
     */
    fun createGif(activity: BaseActivity, dataList: ArrayList<File>, createFinish: () -> Unit) {
        // Selections of 0 or 1 image stop here with a toast. For example, 1 file shows the toast
        // and 2 files open the speed dialog.
        if (dataList.size <= 1) {
            ToastUtil.show(R.string.comm_image_select_multi)
        } else {
            // The listener keeps the activity, the list and the callback until a speed level is
            // chosen.
            GifSpeedHelper.show(activity, dataList, MultiGifSpeedListener(activity, dataList, createFinish))
        }
    }

    /**
     * 单个分享
     */
    fun shareImage(data: File) {
        AppSettingsUtil.shareFile(1, data)
        EventLogger.logEvent("webphoto_share")
    }

    /**
     * 删除单项
     */
    fun deleteImage(activity: BaseActivity, data: File, deleteFinish: () -> Unit) {
        val builder = MessageDialog.MessageDialogBuilder(activity)
        builder.setTitle(R.string.comm_delete)
        builder.setMessage(String.format(ResourcesUtil.getString(R.string.comm_sure_to_delete_item), ResourcesUtil.getString(R.string.comm_image)))
        builder.setNegativeButton(R.string.comm_cancel, null)
        // Deletion starts only when the user confirms; the cancel button is given no listener.
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, View.OnClickListener {
            // Runs in the UI context so the progress dialog and the callback touch views on the
            // main thread, while the file work below moves off it.
            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)
                // Suspends the coroutine until deletion and the change notice finish on
                // CommonPool; only then does deleteFinish run, so the file is already gone when
                // the callback runs.
                withContext(CommonPool) {
                    FileUtils.deleteFile(data, true)
                    SendFileChangeReport.notifyFileChanged()
                }
                deleteFinish()
                EventLogger.logEvent("webphoto_delete")
                activity.hideProgressDialog()
            }
        })
        builder.show()
    }

    /**
     * 删除多项
     */
    fun deleteImages(activity: BaseActivity, dataList: ArrayList<File>, deleteFinish: () -> Unit) {
        val builder = MessageDialog.MessageDialogBuilder(activity)
        builder.setTitle(R.string.comm_delete)
        builder.setMessage(String.format(ResourcesUtil.getString(R.string.comm_sure_to_delete_select_items), ResourcesUtil.getString(R.string.comm_image)))
        builder.setNegativeButton(R.string.comm_cancel, null)
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, View.OnClickListener {
            launch(UI) {
                activity.showProgressDialog(R.string.comm_deleting, true)
                // All files are deleted before one change notice is sent for the whole batch.
                withContext(CommonPool) {
                    // iterate over a copy of the list
                    for (file:File in ArrayList(dataList)){
                        FileUtils.deleteFile(file, true)
                    }
                    SendFileChangeReport.notifyFileChanged()
                }
                // Runs on the UI thread after every deletion and before the progress dialog is
                // hidden.
                deleteFinish()
                EventLogger.logEvent("webphoto_multidelete")
                activity.hideProgressDialog()
            }
        })
        builder.show()
    }

    /**
     * 查看详细信息
     */
    fun openImageDetail(activity: Activity, data: File) {
        FileDetailDialog.show(activity, data)
        EventLogger.logEvent("webphoto_detail")
    }

    /**
     * Nested rather than inner, so it gets the activity, list and callback through its constructor
     * and holds no reference to the view model.
     */
    class MultiGifSpeedListener(private val activity: BaseActivity, private val dataList: ArrayList<File>, private val createFinish: () -> Unit) : GifSpeedDialog.GifSpeedListener {
        override fun onSpeedSelected(level: Int) {

            val nextGifPath = StoragePaths.getInstance().nextGifPath()
            GifGenerator.generate(activity, dataList, level, nextGifPath, object : GifGenerateListener {
                // createFinish runs first, then GifActivity starts for a result with request code
                // 12, then the event is logged.
                override fun onSuccess() {
                    createFinish()
                    val intent = Intent(activity, GifActivity::class.java)
                    activity.launchActivityForResult(intent, 12)
                    EventLogger.logEvent("webphoto_multigenerategif")
                }

                override fun onFailure() {}

            })
        }
    }
}
