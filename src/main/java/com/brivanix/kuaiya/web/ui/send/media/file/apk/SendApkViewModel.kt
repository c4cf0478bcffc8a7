/*
 * Builds the list of APK files for the send screen, requesting a first load on construction and
 * treating a changed path as needing refresh only when it is an APK file. With the all-APKs flag
 * set it returns every installable APK sorted by name. Otherwise it starts from a copy of the
 * current live data on a refresh, from the still-existing selected files, or from the collected
 * APK files. It then either orders them as DmApk objects with ApkComparator and filters by name,
 * or filters by name and applies the base sort.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.apk

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.app.ApkComparator
import com.brivanix.kuaiya.ws.base.app.DmApk
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.FileCollector
import java.io.File
import java.util.ArrayList
import java.util.Collections

class SendApkViewModel(sendApkVMInfo: SendApkVMInfo) : SendBaseViewModel<SendApkVMInfo, ArrayList<File>>(sendApkVMInfo) {

    init {
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        return createLiveData()
    }

    fun createLiveData(): java.util.ArrayList<File> {
        val dataList: ArrayList<File>
        if ((vmInfo as SendApkVMInfo).useAllApks) {
            // 0: sort by name
            dataList = FileUtils.getSortFileList(FileCollector.getInstallableApkFiles(), 0)
            return dataList
        }

        val files: ArrayList<File>
        if (refreshData()) {
            setDataLoaded(false)
            // The copy lets the rebuilt list be filtered and sorted without touching the list the
            // live data currently holds.
            files = ArrayList(liveData?.value as ArrayList<File>)
        } else {
            if (vmInfo.selectedPaths != null) {
                files = existingSelectedFiles()
            } else {
                files = FileCollector.getApkFiles()
            }
        }

        if (isSortEnabled()) {
            val apkList = ArrayList<DmApk>()
            // Only the first element is checked to decide whether the files can be reused as DmApk
            // objects instead of being converted.
            if (files.isNotEmpty() && files.get(0) is DmApk) {
                files.forEach { file ->
                    apkList.add(file as DmApk)
                }
            } else {
                apkList.addAll(FileCollector.toApks(files))
            }
            Collections.sort(apkList, ApkComparator())
            // Filtering after the comparator sort keeps the surviving APKs in comparator order.
            return filterByName(ArrayList(apkList))
        } else {
            return sortFiles(filterByName(files))
        }

    }


    /**
     * Sort type 3 is the only case that orders by ApkComparator; every other type goes through
     * sortFiles.
     */
    private fun isSortEnabled() = (vmInfo as SendApkVMInfo).sortType == 3

    override fun shouldRefresh(path: String): Boolean {
        return FileUtils.isApkFile(path)
    }
}
