/*
 * Lets the user browse the unzip folder tree one level at a time, keeping the position in
 * SendUnzipVMInfo. enterFolder, goToParent and resetToRoot each change depth and currentPath
 * through setCurrentPath, which also calls startLoading for the new path, and then call
 * requestRefresh. loadData lists the entries of currentPath, filters them by name and sorts them.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip.unzip

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import java.io.File

class SendUnzipViewModel(sendUnzipVMInfo: SendUnzipVMInfo) :
    SendBaseViewModel<SendUnzipVMInfo, ArrayList<File>>(sendUnzipVMInfo) {

    init {
        requestRefresh()
        startLoading((vmInfo as SendUnzipVMInfo).currentPath)
    }

    fun getDepth(): Int {
        return (vmInfo as SendUnzipVMInfo).depth
    }

    fun getCurrentPath(): String {
        return (vmInfo as SendUnzipVMInfo).currentPath
    }

    private fun setCurrentPath(path: String) {
        (vmInfo as SendUnzipVMInfo).currentPath = path
        startLoading(path)
    }

    fun enterFolder(path: String) {
        (vmInfo as SendUnzipVMInfo).depth++
        setCurrentPath(path)
        requestRefresh()
    }

    /**
     * Returning to depth 0 uses rootPath, not the parent of currentPath; e.g. at root/a/b with
     * depth 2, one call gives root/a at depth 1 and a second gives rootPath at depth 0.
     */
    fun goToParent(): Unit {
        val sendUnzipVMInfo = vmInfo as SendUnzipVMInfo
        if (sendUnzipVMInfo.depth == 0) {
            return
        }

        sendUnzipVMInfo.depth--
        if (sendUnzipVMInfo.depth == 0) {
            setCurrentPath(sendUnzipVMInfo.rootPath)
        } else {
            val parentPath = File(sendUnzipVMInfo.currentPath).parent
            setCurrentPath(parentPath)
        }
        requestRefresh()
    }

    fun resetToRoot(): Unit {
        val sendUnzipVMInfo = vmInfo as SendUnzipVMInfo
        sendUnzipVMInfo.depth = 0
        setCurrentPath(sendUnzipVMInfo.rootPath)
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        return loadUnzipFiles()
    }

    protected fun loadUnzipFiles(): ArrayList<File> {
        return sortFiles(
            filterByName(
                FileUtils.getFileList(
                    getCurrentPath(),
                    0
                )
            )
        )
    }

    /**
     * Only a direct child of the shown folder counts; e.g. with currentPath /x, path /x/a.txt
     * matches but /x/y/a.txt has parent /x/y and does not. Empty values never match.
     */
    override fun shouldRefresh(path: String): Boolean {
        return path.isNotEmpty() && (vmInfo as SendUnzipVMInfo).currentPath.isNotEmpty() &&
                File(path).parent == (vmInfo as SendUnzipVMInfo).currentPath
    }

}
