/*
 * Supplies the app list for the send screen, loading it once at creation and again whenever the
 * app change notifier reports a change. Apps come from the given selected paths when those are
 * set, otherwise from the app loader. The result is then narrowed by the search key.
 */
package com.brivanix.kuaiya.web.ui.send.media.app

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.app.ApkUtil
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.app.AppChangeNotifier
import com.brivanix.kuaiya.ws.component.app.AppInfo
import com.brivanix.kuaiya.ws.component.app.AppLoader
import java.util.Locale

class SendAppViewModel(sendVMInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<AppInfo>>(sendVMInfo) {
    init {
        // Because of the safe call, no listener is registered when disposables is null.
        disposables?.register(AppChangeNotifier.getInstance(), object : AppChangeNotifier.AppChangeListener {
            override fun onAppChanged(type: String, success: Boolean) {
                requestRefresh()
            }
        })
        requestRefresh()
    }

    override fun loadData(): ArrayList<AppInfo> {
        return createLiveData()
    }

    fun createLiveData(): ArrayList<AppInfo> {
        val list: ArrayList<AppInfo>
        // An empty but non-null selection gives an empty list rather than falling back to the
        // loader, and paths that isApkFile rejects are skipped.
        if (vmInfo.selectedPaths != null) {
            list = ArrayList<AppInfo>()
            for (path in vmInfo.selectedPaths!!) {
                if (FileUtils.isApkFile(path)) {
                    val appInfo = ApkUtil.getPackageInfo(path)
                    list.add(AppInfo.create(appInfo))
                }
            }
        } else {
            list = AppLoader.getInstance().loadApps(true, true)
        }
        val searchKey = vmInfo.searchKey
        // Matching is a case-insensitive substring test on the name in the default locale, so the
        // key "map" keeps "Photo Map"; an empty key returns the list unfiltered.
        if (searchKey.isNotEmpty()) {
            val filtered = ArrayList<AppInfo>()
            val s = searchKey.toLowerCase(Locale.getDefault())
            for (app in list) {
                val name = app.name.toLowerCase(Locale.getDefault())
                if (name.contains(s)) {
                    filtered.add(app)
                }
            }
            return filtered
        }
        return list
    }
}
