package com.brivanix.kuaiya.web.ui.send

import com.brivanix.kuaiya.ws.event.notifier.ChangeNotifier

/**
 * @className SendFileChangeReport
 * @description 文件改变报告
 */
object SendFileChangeReport : ChangeNotifier<SendFileChangeReport.FileChangeListener>() {
    interface FileChangeListener {
        fun onFileChanged()
    }

    fun notifyFileChanged() {
        notifyListeners(FileChangeDispatcher)
    }

    /**
     * Each registered listener must be a FileChangeListener, or the cast throws.
     */
    private object FileChangeDispatcher : ChangeNotifier.Callback {
        override fun onEvent(l: Any?) {
            (l as FileChangeListener).onFileChanged()
        }
    }
}
