/*
 * Shows the link page's empty state for the current network type. selectStatus picks a link item
 * from NetworkTypeManager, and the title, icon, description and button text all come from that
 * item. A RefreshHandler tick re-selects the item, redraws and runs any requested auto-open. A
 * language change redraws with the current item.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import com.brivanix.kuaiya.ws.component.view.tipview.TipView
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class LinkEmptyFragment : BaseFragment() {
    /**
     * The next refresh tick consumes and clears this flag, and then schedules one delayed
     * automatic connect.
     */
    var needAutoOpenNetwork: Boolean = false

    private lateinit var status : LinkEmptyItem

    /**
     * Each item is built lazily the first time it is selected and is reused afterwards.
     */
    private val mWlanStatus: WlanLinkItem by lazy { WlanLinkItem() }
    private val mWifiApStatus: WifiApLinkItem by lazy { WifiApLinkItem() }
    private val mWifiDirectStatus: WifiDirectLinkItem by lazy { WifiDirectLinkItem() }
    private val m4gStatus: FourGLinkItem by lazy { FourGLinkItem() }


    /**
     * selectStatus must run first because status is lateinit; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews() {
        selectStatus()
        setupListeners()
        updateViews()
    }

    private fun selectStatus() {
        val networkType = NetworkTypeManager.getInstance().getNetworkType()
        // Types 0 to 3 pick the WLAN, Wi-Fi AP, Wi-Fi Direct and 4G items in that order. Any other
        // value falls back to the WLAN item.
        status = when (networkType) {
            0 -> mWlanStatus
            1 -> mWifiApStatus
            2 -> mWifiDirectStatus
            3 -> m4gStatus
            else -> mWlanStatus
        }
    }

    private fun updateViews() {
        updateTitle()
        updateContent()
    }

    private fun updateTitle() {
        val t = requireView().findViewById<TipView>(R.id.tipview_network)
        t.setTitle(status.getTitle())
    }

    private fun setupListeners() {
        val button = requireView().findViewById<WsButton>(R.id.button_empty)
        button.setOnClickListener {
            // status is read at click time, so an item switched by a later refresh tick is the one
            // that connects. This manual path passes false, while autoOpenNetwork passes true.
            status.connect(activity as BaseActivity, false)
        }
    }


    private fun updateContent() {
        val imageview = requireView().findViewById<ImageView>(R.id.imageview_network)
        imageview.setImageDrawable(DrawableUtils.getTintedDrawable(status.getIcon(), R.color.black_400))

        val t = requireView().findViewById<TextView>(R.id.textview_desc)
        t.setText(status.getDescription())

        val button = requireView().findViewById<WsButton>(R.id.button_empty)
        button.setText(status.getActionText())
    }

    /** Pending auto-open started by autoOpenNetwork; cancelled when the empty page is left. */
    private var autoOpenJob: Job? = null

    /**
     * Called when another link page replaces this one: drops a requested or pending auto-open so
     * no network is turned on behind the page now shown.
     */
    fun onLeave() {
        needAutoOpenNetwork = false
        autoOpenJob?.cancel()
        autoOpenJob = null
    }

    private fun autoOpenNetwork() {
        if (needAutoOpenNetwork) {
            // Clearing the flag before launching means each request yields at most one delayed
            // connect, even though the handler keeps ticking.
            needAutoOpenNetwork = false
            autoOpenJob = launch(UI) {
                delay(300)
                // If the fragment is detached when the 300 ms delay ends, getActivity returns null
                // and no connect happens.
                getActivity()?.run {
                    status.connect(this as BaseActivity, true)
                }
            }
        }
    }

    override fun createHandler() {
        this.refreshLoader = RefreshHandler(this, 200)
    }


    override fun registerEventListeners() {
        super.registerEventListeners()
        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), object: LanguageChangeNotifier.LanguageChangeListener {
            override fun onLanguageChanged(changed: Boolean) {
                updateViews()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_link_empty
    }

    private class RefreshHandler(owner: LinkEmptyFragment, duration: Int) : WeakOwnerTask<LinkEmptyFragment>(owner, duration) {

        override fun onRefresh() {
            val fragment = getOwner()
            // isFragmentGone treats a null owner or a destroyed fragment as gone, so a tick after
            // teardown touches no views.
            if (!isFragmentGone(fragment) && fragment != null) {
                fragment.selectStatus()
                fragment.updateViews()
                fragment.autoOpenNetwork()
            }
        }

        private fun isFragmentGone(fragment: LinkEmptyFragment?): Boolean {
            return fragment?.destroyed?:true
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
