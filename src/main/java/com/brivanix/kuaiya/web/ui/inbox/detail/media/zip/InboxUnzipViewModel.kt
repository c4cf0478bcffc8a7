/*
 * Browses the unzip folder through vmInfo, which holds the depth, current path, sort type and
 * search key. Each navigation, sort or search method updates those fields and then calls
 * requestRefresh. loadData rebuilds the list through listFiles. enterFolder and goBack must stay
 * paired so that depth matches how far currentPath sits below rootPath.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip

import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager
import java.io.File
import java.util.Locale

class InboxUnzipViewModel(inboxUnzipVmInfo: InboxUnzipVmInfo) : BaseViewModel<InboxUnzipVmInfo, ArrayList<File>>(inboxUnzipVmInfo) {
    init {
        requestRefresh()
        startLoading((vmInfo as InboxUnzipVmInfo).currentPath)
    }
    override fun loadData(): ArrayList<File> {
        return listFiles()
    }
    fun getPathDepth(): Int {
        return (vmInfo as InboxUnzipVmInfo).depth
    }


    fun enterFolder(path: String) {
        (vmInfo as InboxUnzipVmInfo).depth += 1
        setCurrentPath(path)
        requestRefresh()
    }
    // Goes up one directory level; at depth 0 this returns to the root path.
    fun goBack() {
        val info = (vmInfo as InboxUnzipVmInfo)
        // At depth 0 the call returns early: nothing changes and no refresh is requested.
        if (info.depth == 0)
            return
        info.depth -= 1
        // Reaching depth 0 goes straight to rootPath rather than to the parent. For example, depth
        // 2 at root/a/b goes to root/a, and then depth 1 goes to rootPath.
        if (info.depth == 0)
            setCurrentPath(info.rootPath)
        else {
            val parent = File(info.currentPath).parent
            setCurrentPath(parent)
        }
        requestRefresh()
    }
    fun reset() {
        (vmInfo as InboxUnzipVmInfo).depth = 0
        setCurrentPath((vmInfo as InboxUnzipVmInfo).rootPath)
        requestRefresh()
    }
    private fun setCurrentPath(path: String) {
        (vmInfo as InboxUnzipVmInfo).currentPath = path
        startLoading(path)
    }
    fun getCurrentPath(): String {
        return (vmInfo as InboxUnzipVmInfo).currentPath
    }

    fun setSortMode(sortType: Int) {
        (vmInfo as InboxUnzipVmInfo).sortType = sortType
        requestRefresh()
    }

    fun search(searchKey: String) {
        (vmInfo as InboxUnzipVmInfo).searchKey = searchKey
        requestRefresh()
    }

    protected fun listFiles(): ArrayList<File> {
        val info = (vmInfo as InboxUnzipVmInfo)
        var files: ArrayList<File> = FileUtils.getFileList(info.currentPath, 0, info.sortType.toSortOrder())
        // An empty key skips filtering and returns the whole listing. Otherwise the key is
        // lowercased once, with the default locale, before each file is tested.
        if (info.searchKey.isNotEmpty()) {
            val search = info.searchKey.toLowerCase(Locale.getDefault())
            val local = ArrayList<File>()
            for(item in files) {
                if (InboxManager.matchesKeyword(item, search))
                    local.add(item)
            }
            files = local
        }
        return files
    }
    private fun Int.toSortOrder(): Int {
        // Any sortType other than 0 maps to 1, so sortType 1 and sortType 2 give the same order.
        return if (this == 0) 0 else 1
    }
}
