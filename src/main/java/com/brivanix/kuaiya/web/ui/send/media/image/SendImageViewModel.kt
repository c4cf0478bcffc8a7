/*
 * Supplies the image files offered for sending, from one of three sources chosen in
 * createLiveData: the selected paths that still exist, the files of folderPath, or the full image
 * list from ImageManager. With a folderPath, init calls startLoading for that folder, otherwise it
 * calls registerObserver(imageUri); both then call requestRefresh.
 */
package com.brivanix.kuaiya.web.ui.send.media.image

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.image.ImageManager
import java.io.File

class SendImageViewModel(vmInfo: SendImageVMInfo) : SendBaseViewModel<SendImageVMInfo, ArrayList<File>>(vmInfo) {

    init {
        if (hasFolderPath()) {
            startLoading((vmInfo).folderPath)
        } else {
            registerObserver(imageUri)
        }
        requestRefresh()
    }

    private fun hasFolderPath(): Boolean {
        return (vmInfo as SendImageVMInfo).folderPath.isNotEmpty()
    }

    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<File> {
        val files: ArrayList<File>
        // Selected paths take priority over folderPath, and any path whose file no longer exists
        // is dropped.
        if (vmInfo.selectedPaths != null) {
            files = ArrayList()
            for (path: String in vmInfo.selectedPaths!!) {
                val file = File(path)
                if (file.exists()) {
                    files.add(file)
                }
            }
        } else {
            if (hasFolderPath()) {
                // last argument: sort by time
                files = FileUtils.getFileList(
                    (vmInfo as SendImageVMInfo).folderPath,
                    1,
                    1
                )
            } else {
                // sort by time
                files = ImageManager.getImageList(1)
            }
        }
        return files
    }

    /**
     * With a folderPath, only image files directly inside that folder count; e.g. with folderPath
     * /p, path /p/q/a.jpg has parent /p/q, so it gives false.
     */
    override fun shouldRefresh(path: String): Boolean {
        return if (hasFolderPath()) {
            val folderPath = File(path).parent
            FileUtils.isImageFile(path) && (vmInfo as SendImageVMInfo).folderPath == folderPath
        } else {
            FileUtils.isImageFile(path)
        }

    }

}
