package com.brivanix.kuaiya.web.ui.send.media.file.document.folder

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil

/**
 * The document category list: one row per document type, in folderTypes order. Each load posts
 * whether a category was opened since the previous load, so the rows redraw their counts.
 */
class SendDocumentFolderViewModel(vmInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, Boolean>(vmInfo) {

    init {
        requestRefresh()
    }

    fun getRefreshLiveData(): LiveData<Boolean> = liveData

    override fun loadData(): Boolean = folderTypes.takeVisited()

    /**
     * Any document added, renamed or removed can change a category count.
     */
    override fun shouldRefresh(path: String) = FileUtils.getFileType(path) == 6

    /**
     * Row order of the categories: 0 doc, 1 ppt, 2 xls, 3 pdf, 4 txt, 5 other documents.
     */
    class FolderTypes {
        private val types = intArrayOf(0, 1, 2, 3, 4, 5)
        private val titles = intArrayOf(R.string.comm_document_doc, R.string.comm_document_ppt, R.string.comm_document_xls,
                R.string.comm_document_pdf, R.string.comm_document_txt, R.string.comm_other_document)
        private val visited = HashSet<Int>()

        val count: Int
            get() = types.size

        fun typeAt(position: Int) = types[position]

        fun titleOf(type: Int): String = ResourcesUtil.getString(titles[types.indexOf(type)])

        @Synchronized
        fun markVisited(type: Int) {
            visited.add(type)
        }

        /**
         * True when some category was opened since the last call; clears the marks.
         */
        @Synchronized
        fun takeVisited(): Boolean {
            val any = visited.isNotEmpty()
            visited.clear()
            return any
        }
    }

    companion object {
        @JvmField
        val folderTypes = FolderTypes()

        fun getCount() = folderTypes.count

        fun getDocType(position: Int) = folderTypes.typeAt(position)

        fun getDocTitle(type: Int) = folderTypes.titleOf(type)
    }
}
