/*
 * Shows the QR-sharing empty state by picking one of three EmptyStateAction objects from the
 * shared view model's network type, then binding its icon, description and button text. The button
 * opens the selected state. Each change in the view model's live data selects and binds the state
 * again. Once a selection has been made, that change also refreshes the data and opens the state
 * after a short delay. On destroy, the state is closed if the view model's type differs from the
 * one detected when the views were set up.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.empty

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.qrshare.QrShareViewModel
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_qr_empty.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class QrEmptyFragment : BaseFragment() {

    private lateinit var viewModel: QrShareViewModel
    private lateinit var status: EmptyStateAction
    /**
     * -1 means no type was detected; 1 and 2 are the same codes that selectStatus maps to states.
     */
    private var networkType = -1

    /**
     * Each state object is created only when first used and is then reused on every later
     * selection.
     */
    private val wlanStatus by lazy {
        WlanEmptyState()
    }

    private val wifiApStatus by lazy {
        WifiApEmptyState()
    }

    private val wifiDirectStatus by lazy {
        WifiDirectEmptyState()
    }

    override fun getLayoutId(): Int = R.layout.fragment_qr_empty

    override fun initViews() {
        setupButton()
        detectNetworkType()
        observeViewModel()
        // This must follow observeViewModel, which sets viewModel, and sets the lateinit status
        // before any click or onDestroy reads it.
        selectStatus()
    }

    private fun setupButton() {
        button_empty.setOnClickListener {
            status.open(activity as BaseActivity, false)
        }
    }

    private fun detectNetworkType() {
        // Detection runs asynchronously, so onDestroy can still see -1 if it runs before this
        // finishes.
        launch {
            // Checks run in order, so basic AP support yields 1 even when Wi-Fi Direct is also
            // enabled.
            networkType = when {
                WifiApManager.isBasicSupported() -> 1
                WifiDirectManager.getInstance().isEnabled -> 2
                else -> -1
            }
        }
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(activity!!).get(QrShareViewModel::class.java)
        viewModel.liveData?.observe(this, StatusObserver())
    }

    private fun selectStatus() {
        // Any other code, such as -1, falls back to wlanStatus.
        status = when (viewModel.getNetworkType()) {
            1 -> wifiApStatus
            2 -> wifiDirectStatus
            else -> wlanStatus
        }
    }

    private fun bindStatusViews() {
        imageview_network.apply {
            setImageDrawable(DrawableUtils.getTintedDrawable(status.iconRes, R.color.black_400))
        }
        textview_desc.apply {
            setText(status.descRes)
        }
        button_empty.apply {
            setText(status.buttonTextRes)
        }
    }

    /**
     * Stops the current status when the network type differs from the one detected on entry.
     */
    override fun onDestroy() {
        // For example, if 1 was detected but the view model now reports 2, the current status is
        // closed.
        if (networkType != viewModel.getNetworkType()) {
            status.close(context!!)
        }
        super.onDestroy()
    }

    private inner class StatusObserver : Observer<Int> {
        override fun onChanged(type: Int?) {
            selectStatus()
            bindStatusViews()
            if (viewModel.isSelectionMade()) {
                viewModel.refreshData()
                // Opens on the UI dispatcher after 300 ms; activity?.run skips opening if the
                // fragment has been detached by then.
                launch(UI) {
                    delay(300)
                    activity?.run {
                        status.open(this as BaseActivity, true)
                    }
                }
            }
        }
    }
}
