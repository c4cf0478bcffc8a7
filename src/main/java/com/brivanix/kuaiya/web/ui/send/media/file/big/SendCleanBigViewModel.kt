package com.brivanix.kuaiya.web.ui.send.media.file.big

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.component.file.FileCollector
import java.io.File

/**
 * Files of at least filterSize bytes, largest first. Starts at 50 MB.
 */
class SendCleanBigViewModel(vmInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<File>>(vmInfo) {

    private var filterSize = 50 * 1024 * 1024

    init {
        requestRefresh()
    }

    fun getFileList(): LiveData<ArrayList<File>> = liveData

    fun getFilterSize() = filterSize

    fun setFilterSize(size: Int) {
        filterSize = size
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> = FileCollector.getFilesLargerThan(filterSize)

    override fun shouldRefresh(path: String) = File(path).length() >= filterSize
}
