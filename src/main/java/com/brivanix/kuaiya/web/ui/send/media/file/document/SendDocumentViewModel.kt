package com.brivanix.kuaiya.web.ui.send.media.file.document

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.FileCollector
import java.io.File

class SendDocumentViewModel(config: SendDocumentConfig) : SendBaseViewModel<SendDocumentConfig, ArrayList<File>>(config) {

    init {
        requestRefresh()
    }

    fun getFilesLiveData(): LiveData<ArrayList<File>> = liveData

    /**
     * Preselected paths win over the media library query of the chosen type.
     */
    override fun loadData(): ArrayList<File> {
        val files = if (vmInfo.selectedPaths != null) existingSelectedFiles() else FileCollector.getDocumentFiles(vmInfo.documentType)
        return sortFiles(filterByName(files))
    }

    override fun shouldRefresh(path: String) = FileUtils.getFileType(path) == 6
}
