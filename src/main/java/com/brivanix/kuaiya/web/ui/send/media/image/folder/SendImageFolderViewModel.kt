/*
 * Provides the image folder list from ImageManager for the folder view. On creation it registers
 * an observer on imageUri and requests a refresh. shouldRefresh responds to any path that
 * FileUtils identifies as a folder.
 */
package com.brivanix.kuaiya.web.ui.send.media.image.folder

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.image.ImageManager
import java.io.File

class SendImageFolderViewModel(vmInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<File>>(vmInfo) {

    init {
        registerObserver(imageUri)
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<File> {
        // folder sort by time
        return ImageManager.getImageFolderList(3)
    }

    override fun shouldRefresh(path: String): Boolean {
        return FileUtils.isFolder(path)
    }

}
