/*
 * Singleton that relays a "file changed" signal: notifyFileChanged hands a stateless visitor to
 * the inherited forEachListener, and the visitor casts each listener it receives and calls
 * onFileChanged.
 */
package com.brivanix.kuaiya.web.ui.send

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager

/**
 * @className SendFileChangeReport
 * @description 文件改变报告
 */
object SendFileChangeReport : BaseListenerManager<SendFileChangeReport.FileChangeListener>() {
    interface FileChangeListener {
        fun onFileChanged()
    }

    @JvmStatic
    fun notifyFileChanged() {
        forEachListener(FileChangeDispatcher)
    }

    private object FileChangeDispatcher : BaseListenerManager.ListenerVisitor {
        override fun visit(l: Any?) {
            (l as FileChangeListener).onFileChanged()
        }
    }
}
