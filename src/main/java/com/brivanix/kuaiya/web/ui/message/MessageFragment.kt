/*
 * Shows stored text messages in a menu-driven, selectable list backed by MessageViewModel, with a
 * bottom send bar for typing new text. readIntentExtras pulls text shared from another app into
 * initialText. setupSendBar then places that text in the input, so the extras have to be read
 * first for it to appear. The view model's live data feeds updateList, while the item menu,
 * child-view clicks and multi-select actions all call back into the view model. Saves and deletes
 * run on CommonPool inside UI coroutines that show a progress dialog. The companion flag
 * pendingScroll carries a send over to the next visibility change so the list scrolls to the end.
 */
package com.brivanix.kuaiya.web.ui.message

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager as MessageManager
import com.brivanix.kuaiya.web.ui.message.edit.MessageEditActivity
import com.brivanix.kuaiya.web.ui.message.model.DmMessage
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.fragment.menu.MenuRecyclerFragment
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class MessageFragment : MenuRecyclerFragment<DmMessage>() {
    private lateinit var mMessageViewModel: MessageViewModel
    /**
     * Text to prefill the send box; it stays empty unless a share intent carried text.
     */
    private var initialText = ""
    /**
     * Set by readIntentExtras for any intent with a non-empty action; setupSendBar then puts the
     * cursor after initialText.
     */
    private var fromExternalApp: Boolean = false

    override fun isEditEnabled(): Boolean {
        return true
    }

    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun isItemDecorationEnabled(): Boolean {
        return true
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    override fun isSelectAllEnabled(): Boolean {
        return true
    }

    override fun isSearchEnabled(): Boolean {
        return true
    }

    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun getMenuItems(data: DmMessage): ArrayList<String> = buildMenuItems(data)

    override fun onMenuSend(data: DmMessage) = onSend(data)

    override fun onMenuCopy(data: DmMessage) = onCopy(data)

    override fun onMenuShare(data: DmMessage) = onShare(data)

    override fun onMenuSearch(data: DmMessage) = onSearch(data)

    override fun onMenuDelete(data: DmMessage) = confirmDelete(data)

    /**
     * Any intent with a non-empty action is logged and marks the screen as opened from another
     * app, even if the action is neither send action, in which case initialText stays empty.
     * Exceptions and Errors are printed and swallowed, so a malformed extra cannot stop the screen
     * from opening.
     */
    override fun readIntentExtras() {
        try {
            val intent = activity?.intent
            if (intent != null) {
                val action = intent.action
                if (!action.isNullOrEmpty()) {
                    EventLogger.logEvent("clipboaredit_fromothreapp")
                    fromExternalApp = true
                    when (action) {
                        Intent.ACTION_SEND -> {
                            readSingleText(intent)
                        }
                        Intent.ACTION_SEND_MULTIPLE -> {
                            readMultipleTexts(intent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    private fun readSingleText(intent: Intent) {
        try {
            val content = intent.getStringExtra(Intent.EXTRA_TEXT)
            // TextUtils.isEmpty treats a null extra as empty, so initialText falls back to an
            // empty string instead of null.
            initialText = if (TextUtils.isEmpty(content)) "" else content
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Tries EXTRA_TEXT as a String array first, then as a String ArrayList, appending each entry
     * followed by two newlines. For entries a and b the result is a, blank line, b, blank line,
     * with the trailing separator kept. Absent or empty extras give an empty string.
     */
    private fun readMultipleTexts(intent: Intent) {
        val stringArrayExtra = intent.getStringArrayExtra(Intent.EXTRA_TEXT)
        val strings = intent.getStringArrayListExtra(Intent.EXTRA_TEXT)
        initialText = if (stringArrayExtra != null && stringArrayExtra.isNotEmpty()) {
            val builder = StringBuilder()
            stringArrayExtra.forEach {
                builder.append(it)
                        .append("\n\n")
            }
            builder.toString()
        } else if (strings != null && strings.isNotEmpty()) {
            val builder = StringBuilder()
            strings.forEach {
                builder.append(it)
                        .append("\n\n")
            }
            builder.toString()
        } else {
            ""
        }
    }

    override fun initTitleView() {
        super.initTitleView()
        titleView!!.apply {
            setTitle(R.string.comm_message)
            setLeftButtonText(R.string.comm_back)
            setRightButtonVisible(false)
        }
    }

    override fun applyBlackDivider() {
        super.applyBlackDivider()
        setItemDecoration(R.drawable.divider_recyclerview_black200)
    }

    override fun applyWhiteDivider() {
        super.applyWhiteDivider()
        setItemDecoration(R.drawable.divider_white_1dp)
    }

    /**
     * Leaving search hides the send bar and removes the bottom padding that is set together with
     * it in onFragmentShown.
     */
    override fun onSearchCancelled() {
        super.onSearchCancelled()
        setBottomViewVisible(false)
        recyclerView.setPadding(0, 0, 0, 0)
        EventLogger.logEvent("clipboard_left_search")
    }

    override fun onFragmentShown() {
        super.onFragmentShown()
        // Keeps the soft keyboard hidden when the screen appears; the send bar and its bottom
        // padding come back 200 ms later through the handler.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        handler.postDelayed({
            setBottomViewVisible(true)
            recyclerView.setPadding(0, 0, 0, recyclerViewPaddingBottomInNormal)
        }, 200)
    }

    override fun onSearchTextChanged(query: String?) {
        // A null query is passed on as an empty keyword.
        mMessageViewModel.setSearchKeyword(query ?: "")
    }

    override fun initRecyclerView() {
        // Stacking from the end lays items against the bottom of the list, next to the send bar.
        super.initRecyclerView()
        (recyclerView.layoutManager as LinearLayoutManager).setStackFromEnd(true)
    }

    override fun initBottomView() {
        super.initBottomView()
        bottomView!!.apply {
            addItemView(1, 0)
            addItemView(2, 6)
            addItemView(3, 3)
            addItemView(4, 7)
        }
    }

    override fun onMultiSend() {
        // When launchLinkIfNeeded returns true, the multi-send stops here and no messages are
        // saved.
        if (MessageManager.launchLinkIfNeeded(activity as BaseActivity)) {
            return
        }
        // saveMessages runs on CommonPool, and the coroutine resumes on UI to leave edit mode and
        // close the dialog. The fly animation and event fire only when saveMessages returns true.
        launch(UI) {
            showProgressDialog(R.string.comm_sending, true)
            val flag = withContext(CommonPool) {
                mMessageViewModel.saveMessages(adapter.selectedItems)
            }
            editController!!.doCancelEdit()
            hideProgressDialog()
            if (flag) {
                ViewFlyAnimator.initRequests(activity)
                EventLogger.logEvent("clipboard_multisend")
            }
        }
    }

    override fun onMultiCopy() {
        // Unlike onMultiShare, which calls copyMessagesToClipboard, this calls copyMessages; both
        // leave edit mode right away.
        val items = adapter.selectedItems
        mMessageViewModel.copyMessages(items)
        editController!!.doCancelEdit()
        EventLogger.logEvent("clipboard_multicopy")
    }

    override fun onMultiShare() {
        val items = adapter.selectedItems
        mMessageViewModel.copyMessagesToClipboard(items)
        editController!!.doCancelEdit()
        EventLogger.logEvent("clipboard_multishare")
    }

    override fun onMultiDelete() {
        val list = adapter.selectedItems
        // Copies the selection so the dialog callback deletes the items chosen now, even if the
        // adapter's selection changes before the user confirms.
        val items = ArrayList(list)
        if (items.isNotEmpty()) {
            val builder = MessageDialog.MessageDialogBuilder(activity).apply {
                setTitle(R.string.comm_delete)
                val string = getString(R.string.comm_sure_to_delete_select_items)
                // Fills the lowercase word for message into the placeholder of the generic delete
                // prompt.
                val content = String.format(string, getString(R.string.comm_message_lower))
                setMessage(content)
                setNegativeButton(R.string.comm_cancel, null)
                setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, View.OnClickListener {
                    deleteMessages(items)
                    EventLogger.logEvent("clipboard_multidelete")
                })
            }
            builder.show()
        }
    }

    /**
     * Deletes on CommonPool, then cancels edit mode and hides the progress dialog back on UI.
     */
    private fun deleteMessages(items: ArrayList<DmMessage>) {
        launch(UI) {
            showProgressDialog(R.string.comm_deleting, true)
            withContext(CommonPool) {
                mMessageViewModel.deleteMessages(items)
            }
            editController!!.doCancelEdit()
            hideProgressDialog()
        }
    }

    override fun initEmptyView() {
        emptyView!!.apply {
            setImage(DrawableUtils.getTintedDrawable(R.drawable.vc_send_message, R.color.emptyview_icon_color),
                    emptyIconWidth, emptyIconHeight)
            setTitle(R.string.message_empty_title)
        }
    }

    /**
     * Inflates the input row into bottomLayout and fills it with initialText, so readIntentExtras
     * must already have run for shared text to show.
     */
    override fun setupSendBar() {
        super.setupSendBar()
        setBottomViewVisible(true)
        val li = LayoutInflater.from(context)
        li.inflate(R.layout.message_layout_send, bottomLayout, true)
        requireView().findViewById<EditText>(R.id.edittext_send).apply {
            setText(initialText)
            if (fromExternalApp) {
                setSelection(initialText.length)
            }
        }
        requireView().findViewById<ImageView>(R.id.imageview_send).apply {
            setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_message_send, R.color.white))
            setOnClickListener {
                // Empty input is ignored. Otherwise pendingScroll is set so the next visibility
                // change scrolls to the end. The button is made unclickable until
                // animateClearInput finishes, which stops a second tap from sending the same text
                // twice.
                val input = requireView().findViewById<EditText>(R.id.edittext_send).text.toString()
                if (!TextUtils.isEmpty(input)) {
                    pendingScroll = true
                    requireView().findViewById<ImageView>(R.id.imageview_send).apply { isClickable = false }
                    animateClearInput()
                    // input was read before the animation started, so clearing the field
                    // afterwards does not change what is sent.
                    val flag = mMessageViewModel.sendTextMessage(input)
                    if (flag) {
                        ViewFlyAnimator.initRequests(activity)
                        EventLogger.logEvent("clipboard_click_send")
                    }
                }
            }
        }
    }

    /**
     * The field slides by its own width over 250 ms. When the animation ends, its text is cleared,
     * its translation reset to zero so it reappears in place, and the send button made clickable
     * again.
     */
    private fun animateClearInput() {
        val editText = requireView().findViewById<EditText>(R.id.edittext_send)
        // Slides the input out towards the reading end before clearing it
        val animator: Animator = if (LayoutUtils.isRtl()) {
            ObjectAnimator.ofFloat(editText, "translationX", 0f, -requireView().findViewById<EditText>(R.id.edittext_send).width.toFloat())
        } else {
            ObjectAnimator.ofFloat(editText, "translationX", 0f, requireView().findViewById<EditText>(R.id.edittext_send).width.toFloat())
        }
        animator.apply {
            setDuration(250)
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    requireView().findViewById<EditText>(R.id.edittext_send).setText("")
                    requireView().findViewById<EditText>(R.id.edittext_send).apply {
                        translationX = 0f
                    }
                    requireView().findViewById<ImageView>(R.id.imageview_send).apply {
                        isClickable = true
                    }
                }
            })
        }
    }

    override fun getListItemHeight(): Int {
        return 87
    }

    override fun getItemDecorationDrawableId(): Int {
        return R.drawable.divider_recyclerview_white
    }

    override fun createAdapter(): SelectableAdapter<DmMessage> {
        // Child ids: 1 only toggles selection in edit mode. 2 toggles selection in edit mode and
        // otherwise opens MessageEditActivity with the message under request code 12. 3 opens the
        // item menu, and 4 resends the item with reSent true.
        val adapter = MessageAdapter(activity!!)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener<DmMessage> {
            override fun onItemChildClick(id: Int, view: View, position: Int, data: DmMessage) {
                when (id) {
                    1 -> {
                        if (isEditing()) {
                            toggleItemSelected(position, data)
                        }
                    }
                    2 -> {
                        if (isEditing()) {
                            toggleItemSelected(position, data)
                        } else {
                            val intent = Intent(activity, MessageEditActivity::class.java)
                            intent.putExtra("intent_data_message", data)
                            launchActivityForResult(intent, 12)
                            EventLogger.logEvent("clipboard_view")
                        }
                    }
                    3 -> showMenu(position)
                    4 -> sendMessage(getItem(position), true)
                }
            }
        })
        return adapter
    }

    override fun initViewModel() {
        val info = ViewModelInfo().apply {
            // The info carrying limit 300 is passed through ViewModelFactory into the
            // MessageViewModel constructor.
            limit = 300
        }
        // Scoped to the activity, so fragments of that activity share one MessageViewModel; the
        // factory is only used when none exists yet.
        mMessageViewModel = ViewModelProviders
                .of(activity!!, ViewModelFactory(info))
                .get(MessageViewModel::class.java)
        // A null liveData means nothing is observed; with this fragment as owner, updates stop
        // once it is destroyed.
        mMessageViewModel.liveData?.observe(this, Observer { items ->
            updateList(items)
        })
    }

    override fun onVisibilityChanged(visible: Boolean) {
        try {
            // The flag is cleared before scrolling, so one send causes one scroll. The flag lives
            // in the companion, so it is shared by every instance.
            if (pendingScroll) {
                pendingScroll = false
                recyclerView.smoothScrollToPosition(adapter.getItemCount())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the keys send, copy, share, search and delete in that order for every message.
     */
    protected fun buildMenuItems(data: DmMessage): ArrayList<String> {
        val items = ArrayList<String>()
        items.add("send")
        items.add("copy")
        items.add("share")
        items.add("search")
        items.add("delete")
        return items
    }

    protected fun onSend(data: DmMessage) {
        sendMessage(data, false)
    }

    protected fun onCopy(data: DmMessage) {
        mMessageViewModel.copyMessage(data)
        EventLogger.logEvent("clipboard_copy")
    }

    protected fun onShare(data: DmMessage) {
        mMessageViewModel.copyMessageToClipboard(data)
        EventLogger.logEvent("clipboard_share")
    }

    /**
     * Searching needs a BaseActivity host, so this cast fails inside any other activity.
     */
    protected fun onSearch(data: DmMessage) {
        mMessageViewModel.searchMessage(activity as BaseActivity, data)
        EventLogger.logEvent("clipboard_search")
    }

    /**
     * Deletion only happens from the red positive button; the cancel button has a null listener
     * and just closes the dialog.
     */
    protected fun confirmDelete(data: DmMessage) {
        val builder = MessageDialog.MessageDialogBuilder(activity).apply {
            setTitle(R.string.comm_delete)
            setMessage(R.string.message_sure_delete_message)
            setNegativeButton(R.string.comm_cancel, null)
            setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, View.OnClickListener {
                deleteMessage(data)
                EventLogger.logEvent("clipboard_delete")
            })
        }
        builder.show()
    }

    /**
     * Unlike deleteMessages, this does not cancel edit mode after deleting.
     */
    private fun deleteMessage(message: DmMessage) {
        launch(UI) {
            showProgressDialog(R.string.comm_deleting, true)
            withContext(CommonPool) {
                mMessageViewModel.deleteMessage(message)
            }
            hideProgressDialog()
        }
    }

    /**
     * reSent picks the event name: true from the item's resend child view, false from the menu's
     * send. A link launch or a null message skips saving, and the fly animation runs only when
     * saveMessage returns true.
     */
    private fun sendMessage(message: DmMessage?, reSent: Boolean) {
        if (MessageManager.launchLinkIfNeeded(activity as BaseActivity)) {
            return
        }
        if (message != null) {
            val flag = mMessageViewModel.saveMessage(message)
            if (flag) {
                ViewFlyAnimator.initRequests(context)
                EventLogger.logEvent(if (reSent) "clipboard_re_send" else "clipboard_send")
            }
        }
    }

    /**
     * Leaving the screen clears the unread flag on the instance returned by
     * MessageManager.getInstance.
     */
    override fun onDestroy() {
        super.onDestroy()
        val instance = MessageManager.getInstance()
        instance.setHasUnreadMessage(false)
    }

    companion object {
        // Set when a message is sent so the list scrolls to it on the next visibility change
        @JvmField
        var pendingScroll: Boolean = false
    }
}
