/*
 * Base for send-media view models, where subclasses load a file list and pass it through
 * filterByName and sortFiles, which read the search key and sort type from the shared info object.
 * Setting either value stores it and calls requestRefresh. A file-observer listener registered
 * during construction schedules a refresh half a second after any path change that the subclass's
 * shouldRefresh accepts.
 */
package com.brivanix.kuaiya.web.ui.send.media.base

import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.webshareSdk.file.observer.FileObserverManager
import java.io.File
import java.util.Locale

abstract class SendBaseViewModel<I : SendBaseVMInfo, T>(sendVMInfo: I) : BaseViewModel<I, T>(sendVMInfo) {
    protected var dataLoaded = false

    /**
     * True when the next load should re-filter and re-sort the list already shown.
     */
    protected fun refreshData() = dataLoaded

    @JvmName("updateDataLoaded")
    protected fun setDataLoaded(loaded: Boolean) {
        dataLoaded = loaded
    }

    init {
        // Reload shortly after a change to a path this view model cares about
        disposables?.let {
            // No listener is registered when disposables is null, so file changes then never cause
            // a reload.
            it.register(FileObserverManager.getInstance(), object : FileObserverManager.OnPathChangedListener {
                override fun onPathChanged(path: String, changed: Boolean) {
                    if (shouldRefresh(path)) {
                        refreshHandler.postDelayed({ requestRefresh() }, 500)
                    }
                }
            })
        }
    }

    fun setSortType(type: Int) {
        vmInfo.sortType = type
        // Marks data as loaded only if a list is already shown, which makes refreshData true for
        // the next load.
        dataLoaded = liveData?.value != null
        requestRefresh()
    }

    fun setSearchKey(searchKey: String) {
        vmInfo.searchKey = searchKey
        requestRefresh()
    }

    protected fun existingSelectedFiles() = ArrayList<File>().apply {
        vmInfo.selectedPaths?.forEach {
            val file = File(it)
            if (file.exists()) {
                add(file)
            }
        }
    }

    /**
     * The match is a case-insensitive substring test under the default locale, so key "IMG" keeps
     * "trip_img_01.jpg". An empty key returns the same list instance.
     */
    protected fun filterByName(fileList: ArrayList<File>) = if (vmInfo.searchKey.isEmpty()) {
        fileList
    } else ArrayList<File>().apply {
        val key = vmInfo.searchKey.toLowerCase(Locale.getDefault())
        fileList.forEach {
            val name = it.name.toLowerCase(Locale.getDefault())
            if (name.contains(key)) {
                add(it)
            }
        }
    }

    // Maps the chosen sort type to the sort order passed to FileUtils
    protected fun fileSortType(): Int {
        // The default of -1, like any unknown value, falls through to 1.
        return when (vmInfo.sortType) {
            0 -> 0
            2 -> 2
            else -> 1
        }
    }

    protected fun sortFiles(fileList: ArrayList<File>): ArrayList<File> = FileUtils.getSortFileList(fileList, fileSortType())

    protected open fun shouldRefresh(path: String) = false
}
