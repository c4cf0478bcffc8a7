package com.brivanix.kuaiya.web.ui.send.media.file.video.folder

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.web.ui.send.media.file.video.OtherVideoFolder
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.video.VideoFinder
import java.io.File

/**
 * Folders holding two or more videos are listed one by one; the folders with a single video
 * follow as one OtherVideoFolder row.
 */
class SendVideoFolderViewModel(vmInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<File>>(vmInfo) {

    init {
        registerObserver(mVideoUri)
        requestRefresh()
    }

    fun getFilesLiveData(): LiveData<ArrayList<File>> = liveData

    override fun loadData(): ArrayList<File> {
        val folders = ArrayList<File>()
        val others = ArrayList<File>()
        videoFolders().forEach {
            if (isOtherFolder(it)) others.add(it) else folders.add(it)
        }
        return sortFiles(filterByName(folders)).apply {
            if (others.isNotEmpty()) {
                add(OtherVideoFolder(others))
            }
        }
    }

    override fun shouldRefresh(path: String) = FileUtils.isVideoFile(path)

    companion object {
        private fun videoFolders(): ArrayList<File> = FileUtils.collectDirectories(VideoFinder.findVideos(-1))

        private fun isOtherFolder(folder: File) = FileUtils.countFiles(folder, 3) < 2

        /**
         * The folders shown together under "Other videos".
         */
        fun findOtherFolders() = videoFolders().filter { isOtherFolder(it) }
    }
}
