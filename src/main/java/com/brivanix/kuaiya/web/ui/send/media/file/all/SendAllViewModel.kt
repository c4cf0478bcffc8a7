/*
 * Browses folders for sending, keeping depth and current path in SendAllVMInfo. At depth 0 the
 * list comes from the selected paths, a fixed root, the only storage volume, or all volumes when
 * there are several. Deeper levels list the current folder. Each list is filtered and sorted
 * before it is returned.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.all

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.storage.StorageUtils
import java.io.File

class SendAllViewModel(sendAllVMInfo: SendAllVMInfo) : SendBaseViewModel<SendAllVMInfo, ArrayList<File>>(sendAllVMInfo) {
    private val mSdcardList by lazy {
        ArrayList<File>().apply {
            StorageUtils.getInstance().getStorageList().forEach {
                add(File(it.path))
            }
        }
    }

    // Root folder shown at depth 0; empty when there is no single root
    private val mRootPath by lazy {
        // Selected paths take priority over rootDir, which takes priority over a single volume.
        // With several volumes, the empty path stands for the storage chooser.
        when {
            vmInfo.selectedPaths != null -> ""
            vmInfo.rootDir.isNotEmpty() -> vmInfo.rootDir
            mSdcardList.size == 1 -> mSdcardList.firstOrNull()?.absolutePath ?: ""
            else -> ""
        }
    }

    init {
        vmInfo.currentPath = mRootPath
        requestRefresh()
    }

    fun getDepth() = vmInfo.depth

    private fun setCurrentPath(path: String) {
        vmInfo.currentPath = path
        startLoading(path)
    }

    fun getCurrentPath() = vmInfo.currentPath

    fun enterFolder(folderPath: String) {
        vmInfo.depth += 1
        setCurrentPath(folderPath)
        requestRefresh()
    }

    fun goUp() {
        if (vmInfo.depth == 0) {
            return
        }

        vmInfo.depth -= 1
        // Returning to depth 0 restores the root instead of taking File.parent, because a volume
        // entered from the chooser has no listed parent. Deeper levels step to the parent, so
        // depth 2 at /a/b/c becomes depth 1 at /a/b.
        if (getDepth() == 0) {
            setCurrentPath(mRootPath)
        } else {
            setCurrentPath(File(getCurrentPath()).parent)
        }
        requestRefresh()
    }

    fun isStorageChooser() = getDepth() == 0 && vmInfo.selectedPaths == null && vmInfo.rootDir.isEmpty() && mSdcardList.size > 1

    fun getStorageRoots() = mSdcardList

    protected fun loadFiles(): ArrayList<File> = (if (vmInfo.depth == 0) {
        when {
            vmInfo.selectedPaths != null -> existingSelectedFiles()
            vmInfo.rootDir.isNotEmpty() -> FileUtils.getFileList(vmInfo.rootDir, 0)
            mSdcardList.size == 1 -> FileUtils.getFileList(vmInfo.currentPath, 0)
            else -> mSdcardList
        }
    } else {
        FileUtils.getFileList(vmInfo.currentPath, 0)
    }).let { sortFiles(filterByName(it)) }

    override fun loadData() = loadFiles()

    /**
     * Reloads only for direct children of the shown folder. An empty current path, as in the
     * storage chooser, never matches.
     */
    override fun shouldRefresh(path: String) = path.isNotEmpty() && vmInfo.currentPath.isNotEmpty() && File(path).parent == vmInfo.currentPath
}
