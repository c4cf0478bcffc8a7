/*
 * Builds the list of archive files offered for sending and requests a refresh on creation.
 * loadData picks one source (the current LiveData list when refreshData() is true, the selected
 * files, or every archive from FileCollector), then filters it by name and sorts it; shouldRefresh
 * reacts only to zip paths.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.FileCollector
import java.io.File

class SendZipViewModel(sendVMInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<File>>(sendVMInfo) {

    init {
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<File> {
        val files: ArrayList<File> = if (refreshData()) {
            setDataLoaded(false)
            // Copies the observed list into a new ArrayList, so filtering and sorting do not
            // change the list already held by liveData.
            ArrayList(liveData?.value)
        } else if (vmInfo.selectedPaths != null) {
            existingSelectedFiles()
        } else {
            FileCollector.getArchiveFiles()
        }
        return sortFiles(filterByName(files))
    }

    override fun shouldRefresh(path: String): Boolean {
        return FileUtils.isZipFile(path)
    }

}
