package com.brivanix.kuaiya.web.ui.send.media.file.video

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.web.ui.send.media.file.video.folder.SendVideoFolderViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.video.VideoFinder
import java.io.File

class SendVideoViewModel(config: SendVideoConfig) : SendBaseViewModel<SendVideoConfig, ArrayList<File>>(config) {

    init {
        if (hasFolderPath()) {
            startLoading(vmInfo.folderPath!!)
        } else {
            registerObserver(mVideoUri)
        }
        requestRefresh()
    }

    fun getFilesLiveData(): LiveData<ArrayList<File>> = liveData

    private fun hasFolderPath() = !vmInfo.folderPath.isNullOrEmpty()

    /**
     * Preselected paths win over a folder, which wins over the other-video folders; otherwise all
     * videos are listed.
     */
    override fun loadData(): ArrayList<File> {
        val files = when {
            vmInfo.selectedPaths != null -> existingSelectedFiles()
            hasFolderPath() -> FileUtils.getFileList(vmInfo.folderPath, 3)
            vmInfo.showOther -> ArrayList<File>().apply {
                SendVideoFolderViewModel.findOtherFolders().forEach { addAll(FileUtils.getFileList(it.absolutePath, 3)) }
            }
            else -> VideoFinder.findVideos(-1)
        }
        return sortFiles(filterByName(files))
    }

    override fun shouldRefresh(path: String) = FileUtils.isVideoFile(path)
            && (!hasFolderPath() || File(path).parent == vmInfo.folderPath)
}
