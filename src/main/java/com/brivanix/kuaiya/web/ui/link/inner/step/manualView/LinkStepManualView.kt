/*
 * A custom view for the manual connection step that hands its button behaviour to one of three
 * LinkStepActions strategies, chosen by network type. Init inflates the layout, wires every click
 * to whatever currentStatus is when the click happens, then starts a timeout task and registers
 * event listeners. When the task fires, it picks the strategy and attaches it. A language change
 * resets the tip title and re-attaches the step, and enabling sharing closes any open QR dialog.
 * All child lookups go through one lazily built id cache, and the listeners are unregistered on
 * detach.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step.manualView

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.link.inner.step.LinkScanView
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier
import com.brivanix.kuaiya.ws.common.event.EventBus
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.view.fab.Fab
import com.brivanix.kuaiya.ws.component.view.tipview.TipView
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager

class LinkStepManualView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinkScanView(context, attrs, defStyleAttr) {

    /**
     * Set in registerListeners, which init calls, so it is always set before onDetachedFromWindow
     * uses it.
     */
    private lateinit var eventListenerProxy: EventBus

    /**
     * Each delegate is built on first use; the WLAN one is built at once because currentStatus
     * starts with it.
     */
    private val wlanStatusDelegate by lazy { WlanStep() }
    private val wifiApStatusDelegate by lazy { HotspotStepController() }
    private val wifiDirectStatusDelegate by lazy { WifiDirectStep() }
    /**
     * Stays at its last value whenever selectStatus matches no branch.
     */
    private var currentStatus: LinkStepActions = wlanStatusDelegate
    private var timeoutTask: ViewTimeoutTask? = null

    /**
     * Created on the first getChildView call and shared by every lookup in this view.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        // Inflation must come first, because every lookup below searches this view's children.
        inflate(context, R.layout.view_linkstep_manual, this)
        (getChildView(R.id.fab_close) as Fab).setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_close, R.color.white))
        (getChildView(R.id.fab_close) as Fab).setOnClickListener { currentStatus.onCloseClick(context as BaseActivity) }
        (getChildView(R.id.fab_scan) as Fab).setOnClickListener { currentStatus.onScanClick(this) }
        (getChildView(R.id.textview_channel) as TextView).setOnClickListener {
            // The lambda reads currentStatus at click time, so it follows any step chosen later by
            // the timeout task.
            currentStatus.onChannelClick(
                context as BaseActivity,
                getChildView(R.id.textview_channel) as TextView
            )
        }
        (getChildView(R.id.layout_password) as LinearLayout).setOnClickListener {
            currentStatus.copyPassword(getChildView(R.id.textview_password) as TextView)
        }
        (getChildView(R.id.imageview_password) as ImageView).setImageDrawable(
            DrawableUtils.getTintedDrawable(
                R.drawable.vc_comm_password,
                R.color.black_600
            )
        )
        (getChildView(R.id.textview_url) as TextView).setOnClickListener {
            currentStatus.showQrCode(
                context as Activity,
                getChildView(R.id.textview_url) as TextView
            )
        }
        // Until the task fires, currentStatus is the WLAN step and no step has been attached yet.
        startTimeout()
        registerListeners()
    }

    // Network type 0 selects the WLAN step, 2 the Wi-Fi Direct step and 1 the hotspot step
    private fun selectStatus() {
        // A type whose check fails falls through: e.g. type 2 with Wi-Fi Direct disabled leaves
        // currentStatus unchanged.
        val networkType = NetworkTypeManager.getInstance().networkType
        if (networkType == 0 && WifiUtils.isWifiEnabled()) {
            currentStatus = wlanStatusDelegate
        } else if (networkType == 2 && WifiDirectManager.getInstance().isEnabled) {
            currentStatus = wifiDirectStatusDelegate
        } else if (networkType == 1 && WifiApManager.isBasicSupported()) {
            currentStatus = wifiApStatusDelegate
        }
    }

    private fun startTimeout() {
        // The task holds this view as its owner; onRefresh does its work only while that owner is
        // non-null.
        timeoutTask = ViewTimeoutTask(this, 200).apply { refresh() }
    }

    fun stopTimeout() {
        timeoutTask?.cancel()
    }

    fun hideScanButton() {
        // The nullable cast tolerates a missing scan button; scaling to zero hides the button but
        // keeps its place in the layout.
        val fab = getChildView(R.id.fab_scan) as Fab?
        fab?.scaleX = 0f
        fab?.scaleY = 0f
    }

    private fun registerListeners() {
        // A bus of its own per view, so onDetachedFromWindow can unregister just these two
        // listeners.
        eventListenerProxy = EventBus()
        eventListenerProxy.register(
            ShareStateManager.getInstance(),
            object : ShareStateManager.ShareEventListener {
                override fun onShareStateChanged(enabled: Boolean) {
                    // Only the switch to enabled closes the QR dialog; disabling leaves it open.
                    if (enabled) {
                        currentStatus.dismissDialog()
                    }
                }
            })
        eventListenerProxy.register(
            LanguageChangeNotifier.getInstance(),
            object : LanguageChangeNotifier.LanguageChangeListener {
                override fun onLanguageChanged(changed: Boolean) {
                    (getChildView(R.id.tipview_link) as TipView).setTitle(R.string.comm_establish_connection)
                    // Re-applies the active step to this view after the title is reset in the new
                    // language.
                    currentStatus.attachView(this@LinkStepManualView)
                }

            })

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // Exceptions and Errors from unregistering are printed and ignored, so detach still
            // completes.
            eventListenerProxy.unregisterAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    // Looks up child views once and caches them by id
    fun getChildView(id: Int): View? {
        val hashMap: HashMap<Int, View>
        // Example: the first call for an id creates the map, misses, calls findViewById and stores
        // the view; later calls return the stored view. Ids with no matching view are never
        // stored, so they are searched again every time.
        if (viewCache == null) {
            hashMap = HashMap()
            viewCache = hashMap
        } else {
            hashMap = viewCache!!
        }
        return hashMap[id] ?: let {
            val childView = findViewById<View>(id)
            if (null != childView) {
                hashMap[id] = childView
            }
            childView
        }
    }

    // Re-selects the step for the current network and attaches it to the view
    private class ViewTimeoutTask(owner: LinkStepManualView, timeout: Int) :
        WeakOwnerTask<LinkStepManualView>(owner, timeout) {
        /**
         * Does nothing once the view is gone; otherwise the step is chosen first so that
         * attachView runs on the newly selected strategy.
         */
        override fun onRefresh() {
            val owner = owner
            owner?.let {
                it.selectStatus()
                it.currentStatus.attachView(it)
            }
        }
    }
}
