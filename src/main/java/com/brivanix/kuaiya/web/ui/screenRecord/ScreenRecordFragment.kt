/*
 * Shows recording files in a three-column selectable grid built on MenuRecyclerFragment. The base
 * class calls the overridden hooks to build the title, empty view, adapter, bottom bar and menu.
 * It routes bottom-bar actions to the onMulti methods and menu picks to the onMenu methods.
 * Loading, sending, sharing and deleting go through ScreenRecordViewModel, whose LiveData feeds
 * updateList. The fragment itself only ends edit mode and updates the adapter afterwards.
 */
package com.brivanix.kuaiya.web.ui.screenRecord

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemLongClickListener
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.fragment.menu.MenuRecyclerFragment
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest
import com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil
import java.io.File

/**
 * The screen recordings, newest first: tap plays one, long press opens its menu, and the
 * selection can be sent, shared by QR code or Bluetooth, shared to other apps or deleted.
 */
class ScreenRecordFragment : MenuRecyclerFragment<File>() {

    /**
     * Null until initViewModel runs; every use goes through ?., so calls made before that do
     * nothing.
     */
    private var viewModel: ScreenRecordViewModel? = null

    /**
     * The cast throws if the fragment is detached or its activity is not a BaseActivity.
     */
    private val baseActivity: BaseActivity
        get() = activity as BaseActivity

    /**
     * A recording just ended; the list is loaded again so it shows.
     */
    fun handleIntent(intent: Intent?) {
        // The intent's contents are not read; only a reload is requested.
        viewModel?.requestRefresh()
    }

    override fun initTitleView() {
        super.initTitleView()
        titleView.setLeftButtonText(R.string.comm_back)
        titleView.setTitle(R.string.screen_record_title)
    }

    override fun getSpanCount(): Int = 3

    override fun isEditEnabled(): Boolean = true

    override fun getFooterText(): String = TextFooterUtil.getText(4, adapter.getDataCount())

    override fun initEmptyView() {
        super.initEmptyView()
        emptyView.setImage(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_record, R.color.emptyview_icon_color), emptyIconWidth, emptyIconHeight)
        emptyView.setTitle(R.string.screen_record_empty_title)
        emptyView.setDesc(R.string.screen_record_empty_desc)
    }

    override fun createAdapter(): SelectableAdapter<File> {
        // activity!! throws when the fragment is not attached, so the adapter can only be created
        // while it is.
        return ScreenRecordAdapter(activity!!).apply {
            setOnItemClickListener(object : OnItemClickListener<File> {
                override fun onItemClick(view: View, position: Int, item: File) {
                    // In edit mode a tap toggles the selection; otherwise it opens the file
                    // through AppSettingsUtil.
                    if (isEditing) {
                        toggleItemSelected(position, item)
                    } else {
                        AppSettingsUtil.openFile(item)
                    }
                }
            })
            setOnItemLongClickListener(object : OnItemLongClickListener<File> {
                override fun onItemLongClick(view: View, position: Int, item: File) {
                    showMenu(position)
                }
            })
        }
    }

    override fun initViewModel() {
        val info = ViewModelInfo()
        // The factory ignores modelClass and always builds a ScreenRecordViewModel.
        // ViewModelProviders calls it only when the fragment's store has no instance yet, so after
        // a configuration change the existing view model is reused and the new info goes unused.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = ScreenRecordViewModel(info) as T
        }).get(ScreenRecordViewModel::class.java)
        // With the fragment as lifecycle owner, lists are delivered only while it is started; a
        // null list is shown as empty.
        viewModel?.liveData?.observe(this, Observer { files -> updateList(files ?: ArrayList()) })
    }

    override fun loadData() {
        viewModel?.requestRefresh()
    }

    override fun initBottomView() {
        super.initBottomView()
        bottomView.addItemView(1, ACTION_SEND)
        bottomView.addItemView(2, ACTION_QR_SHARE)
        bottomView.addItemView(3, ACTION_DELETE)
        bottomView.addItemView(4, 14)
        bottomView.setMoreActionList(arrayListOf(ACTION_BLUETOOTH_SEND, ACTION_SHARE))
    }

    /**
     * A copy, so later changes to the adapter's selection do not alter a list already handed to
     * the view model.
     */
    private fun selectedFiles(): ArrayList<File> = ArrayList(adapter.selectedItems)

    override fun onMultiSend() {
        // Edit mode ends only when sendFiles reports true. A null view model counts as false, and
        // the selection stays.
        if (viewModel?.sendFiles(baseActivity, selectedFiles()) == true) {
            editController.doCancelEdit()
        }
    }

    override fun onMultiQrShare() {
        viewModel?.shareFilesViaQrCode(baseActivity, selectedFiles())
    }

    override fun onMultiBluetoothSend() {
        viewModel?.shareFilesViaBluetooth(baseActivity, selectedFiles())
        // Edit mode ends right after the call whatever the outcome, unlike send and QR share.
        editController.doCancelEdit()
    }

    override fun onMultiShare() {
        val request = TransferRequest()
        request.type = 3
        request.files = selectedFiles()
        viewModel?.shareInfo(request, object : ShareFileManager.Listener {
            // Only a successful share ends edit mode; an error keeps the selection for another
            // try.
            override fun onSuccess(resultDir: String?) {
                editController.doCancelEdit()
            }

            override fun onError(message: String?) {
            }
        })
    }

    override fun onMultiDelete() {
        val files = selectedFiles()
        // With nothing selected, no dialog is shown.
        if (files.isEmpty()) return
        MessageDialog.MessageDialogBuilder(activity).apply {
            setTitle(R.string.comm_delete)
            setMessage(String.format(getString(R.string.comm_sure_to_delete_items), getString(R.string.comm_video)))
            setNegativeButton(R.string.comm_cancel, null)
            // After deleting, the callback removes the selected rows from the adapter in place
            // instead of reloading, then leaves edit mode and calls refreshState.
            setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, ScreenRecordViewModel.MultiFileDeleteListener(baseActivity, files) {
                adapter.removeSelected()
                editController.doCancelEdit()
                refreshState()
            })
            show()
        }
    }

    /**
     * Every file gets the same six menu entries, named by these keys.
     */
    override fun getMenuItems(item: File): ArrayList<String> =
            arrayListOf("send", "qr_share", "blue_tooth_send", "share", "delete", "detail")

    override fun onMenuSend(item: File) {
        viewModel?.sendFile(baseActivity, item)
    }

    override fun onMenuQrShare(item: File) {
        viewModel?.shareViaQrCode(baseActivity, item)
    }

    override fun onMenuBluetoothSend(item: File) {
        viewModel?.shareViaBluetooth(baseActivity, item)
    }

    override fun onMenuShare(item: File) {
        viewModel?.shareFile(item)
    }

    override fun onMenuDetail(item: File) {
        viewModel?.showFileDetail(baseActivity, item)
    }

    override fun onMenuDelete(item: File) {
        MessageDialog.MessageDialogBuilder(activity).apply {
            setTitle(R.string.comm_delete)
            setMessage(String.format(getString(R.string.comm_sure_to_delete_item), item.name))
            setNegativeButton(R.string.comm_cancel, null)
            // This listener takes the file before the activity, the reverse of
            // MultiFileDeleteListener. On success only this one row is removed, and then
            // refreshState runs.
            setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, ScreenRecordViewModel.SingleFileDeleteListener(item, baseActivity) {
                adapter.removeItem(item)
                refreshState()
            })
            show()
        }
    }
}
