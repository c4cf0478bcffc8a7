/*
 * Holds the selected sharing network type for the QR share screen as Int live data (0 WLAN, 1
 * hotspot, 2 WiFi Direct) and keeps that type in step with network changes. On creation it
 * registers a NetworkChangeNotifier listener and requests a load, and loadData answers through
 * computeNetworkType. setNetworkType writes a user choice straight into the live data.
 */
package com.brivanix.kuaiya.web.ui.qrshare

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import java.util.ArrayList

class QrShareViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, Int>(baseVMInfo) {

    /**
     * Set by setNetworkType or by the default fallback in computeNetworkType, and cleared only by
     * refreshData.
     */
    private var selectionMade: Boolean

    init {
        selectionMade = false
        val manager = disposables
        manager?.register(NetworkChangeNotifier.getInstance(), object : NetworkChangeNotifier.NetworkChangeListener {
            // If the current type is not among the reported networks, a fresh load picks a type
            // again. Otherwise the same value is set again, so observers re-check whether that
            // network is ready.
            override fun onNetworkChange(networkTypes: ArrayList<Int?>) {
                val currentType = getNetworkType()
                if (!networkTypes.contains(currentType)) {
                    requestRefresh()
                } else {
                    typeData?.value = currentType
                }
            }
        })
        requestRefresh()
    }

    override fun loadData(): Int {
        return computeNetworkType()
    }

    fun isSelectionMade(): Boolean {
        return selectionMade
    }

    fun refreshData() {
        selectionMade = false
    }

    fun getNetworkType(): Int? {
        return liveData?.value
    }

    fun setNetworkType(type: Int?) {
        selectionMade = true
        typeData?.value = type
    }

    // 0: WLAN，1: 热点，2: WiFi Direct
    fun isNetworkReady(type: Int?): Boolean {
        return when (type) {
            1 -> WifiApManager.isActive()
            0 -> WifiUtils.isWifiConnected()
            2 -> WifiDirectManager.getInstance().isConnected()
            else -> false
        }
    }

    private val typeData: MutableLiveData<Int>?
        get() = mutableLiveData

    companion object {

        /**
         * computeType only yields 0 or -1, and defaultTypeFor returns 0, so each path here ends
         * with true.
         */
        fun isTypeSupported(context: Context): Boolean {
            val resolved = computeType()
            var supported = false
            if (resolved == 1 || resolved == 0) {
                supported = true
            } else if (resolved == -1) {
                val fallback = defaultTypeFor(context)
                supported = fallback == 1 || fallback == 0
            }
            return supported
        }

        private fun computeType(): Int {
            return if (WifiUtils.isWifiConnected()) 0 else -1
        }

        private fun defaultTypeFor(context: Context): Int {
            return 0
        }
    }

    /**
     * A connected WLAN wins with 0; otherwise the current value is kept; with neither, the default
     * of 0 is used and selectionMade is set. For example, with Wi-Fi off and a current type of 1,
     * the result stays 1.
     */
    protected fun computeNetworkType(): Int {
        // 优先使用已连接的 WLAN，其次为当前类型，否则使用默认类型
        val resolved = computeType()
        if (resolved != -1) {
            return resolved
        }
        val fallbackType = getNetworkType()
        if (fallbackType != null) {
            return fallbackType.toInt()
        }
        selectionMade = true
        val context = vmInfo.application!!.applicationContext
        return defaultTypeFor(context)
    }
}
