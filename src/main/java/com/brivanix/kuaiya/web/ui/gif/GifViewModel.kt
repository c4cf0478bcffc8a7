/*
 * Keeps a time-sorted list of GIF files for the GIF screen. It starts loading from the web camera
 * GIF directory at creation and refreshes once right away. It refreshes again 500 ms after each
 * file change event that has a valid path.
 */
package com.brivanix.kuaiya.web.ui.gif

import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.file.media.MediaFileTypes
import com.brivanix.kuaiya.ws.component.storage.StoragePaths
import com.brivanix.kuaiya.ws.component.webshareSdk.event.file.FileChangeEvent
import java.io.File
import java.util.ArrayList

class GifViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<File>>(baseVMInfo) {

    init {
        startLoading(StoragePaths.getInstance().webCameraGifDir);
        disposables?.register(FileChangeEvent.getInstance(), object : FileChangeEvent.Listener() {
            override fun onEvent(filePath: String?, isDir: Boolean) {
                if (FileUtils.isValidPath(filePath)) {
                    // Any valid path triggers this, whatever folder it is in, and each event posts
                    // its own delayed refresh.
                    refreshHandler.postDelayed({ requestRefresh() }, 500L)
                }
            }
        })
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        return getGifList()
    }

    protected fun getGifList(): ArrayList<File> {
        // 1: sort by time
        return FileUtils.getSortFileList(MediaFileTypes.getGifList(), 1)
    }

}
