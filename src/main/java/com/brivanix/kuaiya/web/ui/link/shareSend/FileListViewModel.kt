/*
 * Collects files that other apps share into this ViewModel's LiveData list. handleShareIntent
 * sends the intent to the single-file or multi-file handler according to its action. Each handler
 * reads the EXTRA_STREAM URIs, and updateFileList turns them into Files, stores them in
 * mutableLiveData and requests a refresh. loadData then returns that stored list, so the LiveData
 * value is both the store and the result.
 */
package com.brivanix.kuaiya.web.ui.link.shareSend

import android.content.Intent
import android.net.Uri
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import java.io.File

class FileListViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<File>>(baseVMInfo) {

    init {
        // The first refresh runs at construction, when loadData still returns an empty list.
        requestRefresh()
    }

    /**
     * 处理分享Intent
     */
    fun handleShareIntent(intent: Intent?) {
        // A null intent or action, or any action other than the two below, changes nothing and
        // logs no event.
        if (intent == null || intent.action == null) return

        when (intent.action) {
            Intent.ACTION_SEND -> {
                handleSingleShare(intent)
                EventLogger.logEvent("uploadrecord_other_app_share_single")
            }

            Intent.ACTION_SEND_MULTIPLE -> {
                handleMultipleShare(intent)
                EventLogger.logEvent("uploadrecord_other_app_share_multi")
            }
        }
    }

    /**
     * 处理单文件分享
     */
    private fun handleSingleShare(intent: Intent) {
        val fileUris: ArrayList<Uri> = ArrayList<Uri>(1)
        // If reading the extra throws, the list stays empty, and updateFileList still replaces the
        // current files with an empty list.
        try {
            fileUris.add(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
        updateFileList(fileUris)
    }

    /**
     * 处理多文件分享
     */
    private fun handleMultipleShare(intent: Intent) {
        // A failed read becomes null, which updateFileList treats as no files.
        val fileUris: ArrayList<Uri>? = try {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } catch (e: Error) {
            e.printStackTrace()
            null
        }
        updateFileList(fileUris)
    }

    /**
     * 更新文件列表
     */
    private fun updateFileList(fileUris: ArrayList<Uri>?) {
        val liveData = mutableLiveData
        // The old list is replaced, not extended; URIs whose path is null or empty are dropped,
        // e.g. three URIs with one unresolvable give two Files.
        liveData?.value = ArrayList<File>().apply {
            fileUris?.forEach { uri ->
                val path = FileUtils.getPath(uri)
                if (!path.isNullOrEmpty()) {
                    add(File(path))
                }
            }
        }
        requestRefresh()
    }

    override fun loadData(): ArrayList<File> {
        val liveData = mutableLiveData
        return liveData?.value ?: ArrayList()
    }
}
