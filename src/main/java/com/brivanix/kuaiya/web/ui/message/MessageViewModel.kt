/*
 * Supplies the message list from the clipboard message manager, filtered by a search keyword, and
 * carries out the user's actions on messages. The init block loads the manager on TaskExecutor if
 * it is not loaded yet. After that, refreshData requests a refresh and subscribes to
 * ClipboardNotifier, so each clipboard change refreshes again. Each refresh calls loadData, which
 * reads the manager's messages anew. The nullable-argument methods return Unit when they acted and
 * null when given null.
 */
package com.brivanix.kuaiya.web.ui.message

import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Intent
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardNotifier
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager as MessageManager
import com.brivanix.kuaiya.web.ui.message.model.DmMessage
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils
import com.brivanix.kuaiya.ws.component.ShareHelper
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils
import org.json.JSONArray
import java.util.Locale

class MessageViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<DmMessage>>(baseVMInfo) {

    /**
     * An empty keyword means no filtering.
     */
    private var searchKeyword: String = ""

    init {
        refreshHandler

        // Loading runs on a worker thread, and refreshData follows it on that same thread.
        if (!MessageManager.getInstance().isLoaded) {
            TaskExecutor.getInstance().execute(Runnable {
                MessageManager.getInstance().load()
                refreshData()
            })
        } else {
            refreshData()
        }
    }

    fun setSearchKeyword(value: String) {
        this.searchKeyword = value
        // The new keyword takes effect on the next loadData.
        requestRefresh()
    }

    private fun refreshData() {
        requestRefresh()
        disposables?.register(
            ClipboardNotifier.getInstance(),
            object : ClipboardNotifier.ClipboardListener {
                override fun onChanged() {
                    requestRefresh()
                }
            })
    }

    override fun loadData(): ArrayList<DmMessage> {
        val dataSource: ArrayList<DmMessage> = MessageManager.getInstance().getMessages()
        // Matching ignores case; e.g. "Hello" matches "say hello there". Without a keyword, the
        // manager's own list is returned rather than a copy.
        if ((searchKeyword.length > 0)) {
            val lowerKeyword: String = searchKeyword.toLowerCase(Locale.getDefault())
            val filteredList: ArrayList<DmMessage> = ArrayList<DmMessage>()
            for (msg: DmMessage? in dataSource) {
                if (matchesKeyword(msg!!, lowerKeyword)) {
                    filteredList.add(msg)
                }
            }
            return filteredList
        }
        return dataSource
    }

    private fun matchesKeyword(msg: DmMessage, lowerKeyword: String): Boolean {
        val content: String = msg.mContent.toLowerCase(Locale.getDefault())
        return content.contains(lowerKeyword)
    }

    fun copyMessages(messageList: List<DmMessage>) {
        ClipboardUtils.copy(joinMessageContents(messageList), R.string.comm_copy_to_clipboard)
    }

    fun copyMessage(dmMessage: DmMessage?): Unit? {
        if (dmMessage != null) {
            ClipboardUtils.copy(dmMessage.mContent, R.string.comm_copy_to_clipboard)
            return Unit
        }
        return null
    }

    fun copyMessagesToClipboard(messageList: List<DmMessage>) {
        // Copies the caller's list, so later changes to that list do not affect this call; an
        // empty list copies nothing.
        val messages: List<DmMessage> = ArrayList<DmMessage>(messageList)
        if (!messages.isEmpty()) {
            if (messages.size != 1) {
                AppSettingsUtil.copyToClipboard(joinMessageContents(messages))
            } else {
                AppSettingsUtil.copyToClipboard(messages.get(0).mContent)
            }
        }
    }

    fun copyMessageToClipboard(dmMessage: DmMessage?): Unit? {
        if (dmMessage != null) {
            AppSettingsUtil.copyToClipboard(dmMessage.mContent)
            return Unit
        }
        return null
    }

    /**
     * E.g. ["a","b","c"] gives "a\n\nb\n\nc", with no trailing separator; an empty list gives "".
     */
    private fun joinMessageContents(messageList: List<DmMessage>): String {
        val sb = StringBuilder()
        val count = messageList.size
        for (i in 0 until count) {
            sb.append(messageList.get(i).mContent)
            if (i != count - 1) {
                sb.append("\n\n")
            }
        }
        return sb.toString()
    }

    fun saveMessages(messageList: List<DmMessage>): Boolean {
        val messages: List<DmMessage> = ArrayList<DmMessage>(messageList)
        val messageManager = MessageManager.getInstance()
        val content = JSONArray()
        for (message in messages) {
            content.put(message.mContent)
        }
        // One sendToBrowser call carries all the contents, and its single result is recorded on
        // every message below.
        val result = messageManager.sendToBrowser(content)
        for (message in messages) {
            val newMessage = message.copy(
                2, message.mContent,
                System.currentTimeMillis(),
                result
            )
            MessageManager.getInstance().replaceMessage(message, newMessage)
        }
        return result
    }

    fun saveMessage(message: DmMessage): Boolean {
        // A single message goes through sendMessage instead of a JSON array sent to the browser.
        val result = MessageManager.getInstance().sendMessage(message)
        MessageManager.getInstance().replaceMessage(
            message,
            message.copy(
                2,
                message.mContent,
                System.currentTimeMillis(),
                result
            )
        )
        return result
    }

    fun sendTextMessage(text: String): Boolean {
        val messageManager = MessageManager.getInstance()
        val content = JSONArray()
        content.put(text)
        val result = messageManager.sendToBrowser(content)
        // The message is recorded even when sending fails, with mSendSuccess set to false.
        MessageManager.getInstance().addMessage(DmMessage(mContent = text, mSendSuccess = result))
        return result
    }

    fun deleteMessages(messageList: List<DmMessage>) {
        MessageManager.getInstance().removeMessages(messageList)
    }

    fun deleteMessage(dmMessage: DmMessage?): Unit? {
        if (dmMessage != null) {
            MessageManager.getInstance().removeMessage(dmMessage)
            return Unit
        }
        return null
    }

    fun shareMessage(activity: BaseActivity, dmMessage: DmMessage?): Unit? {
        if (dmMessage != null) {
            ShareHelper.shareText(
                activity,
                dmMessage.mContent,
                ChannelUtils.getChannel()
            )
            return Unit
        }
        return null
    }

    /** Looks the message's text up in the web search app; nothing happens where there is none. */
    fun searchMessage(activity: BaseActivity, dmMessage: DmMessage?): Unit? {
        if (dmMessage != null) {
            try {
                activity.startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, dmMessage.mContent))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return Unit
        }
        return null
    }

    fun replaceMessage(message: DmMessage, newMsg: DmMessage) {
        MessageManager.getInstance().replaceMessage(
            message,
            newMsg
        )
    }
}
