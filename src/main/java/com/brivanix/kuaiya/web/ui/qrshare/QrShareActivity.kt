/*
 * Hosts QrShareFragment and starts it for one or more files. The file data does not travel in the
 * intent. The start helpers store a QrShareFile in QrShareFileHolder, and this activity writes
 * that value into its saved state and puts it back on recreation. Every start helper ends in
 * startWithShareFile, which runs the location check before storing the data and launching.
 */
package com.brivanix.kuaiya.web.ui.qrshare

import android.content.Intent
import android.os.Bundle
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFile
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFileHolder
import java.io.File

class QrShareActivity : FragmentWrapperActivity() {

    private val fileExtraKey = "qrshare_file"

    override fun createFragment(): BaseFragment = QrShareFragment()

    /**
     * Keeps the holder's current QrShareFile so it can be restored after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putSerializable(fileExtraKey, QrShareFileHolder.getQrShareFile())
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The framework recreates saved fragments inside super.onCreate, so the holder must be
        // filled before that call. The cast throws if the saved value is some other type.
        savedInstanceState?.getSerializable(fileExtraKey)?.let {
            QrShareFileHolder.setQrShareFile(it as QrShareFile)
        }
        super.onCreate(savedInstanceState)
    }

    override fun getFragmentTag(): String {
        return "QrShareFragment"
    }

    companion object {

        /**
         * A null file does nothing.
         */
        fun startWithFile(activity: BaseActivity, file: File?) {
            file?.apply {
                startWithPath(activity, absolutePath)
            }
        }

        fun startWithFiles(activity: BaseActivity, fileList: ArrayList<File>) {
            // Exactly one file takes the single-path route. An empty list or several files take
            // the list route, so an empty list yields a QrShareFile with an empty mPathList.
            if (fileList.size == 1) {
                startWithFile(activity, fileList[0])
            } else {
                val pathList = ArrayList<String>()
                for (file in fileList) {
                    pathList.add(file.absolutePath)
                }
                startWithPaths(activity, pathList)
            }
        }

        fun startWithPath(activity: BaseActivity, mPath: String?) {
            mPath?.let { path ->
                val shareFile = QrShareFile().apply {
                    this.mPath = path
                }
                startWithShareFile(activity, shareFile)
            }
        }

        fun startWithPaths(activity: BaseActivity, pathList: ArrayList<String>) {
            val shareFile = QrShareFile().apply {
                this.mPathList = pathList
            }
            startWithShareFile(activity, shareFile)
        }

        fun startWithShareFile(activity: BaseActivity, qrShareFile: QrShareFile) {
            // The holder is set and the activity started only inside the callback, just before the
            // launch with request code 12.
            LocationPermissionHelper.checkLocation(activity, QrShareViewModel.isTypeSupported(activity)) {
                QrShareFileHolder.setQrShareFile(qrShareFile)
                val intent = Intent(activity, QrShareActivity::class.java)
                activity.launchActivityForResult(intent, 12)
            }
        }
    }
}
