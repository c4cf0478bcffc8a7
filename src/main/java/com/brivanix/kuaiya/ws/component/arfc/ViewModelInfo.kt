/*
 * Holds what a BaseViewModel reads: an optional Application and a refresh limit defaulting to 500.
 */
package com.brivanix.kuaiya.ws.component.arfc

import android.app.Application

/**
 * viewModel必要信息
 */
open class ViewModelInfo {
    /**
     * 如果是AndroidViewModel需要
     */
    @JvmField
    var application: Application? = null

    @JvmField
    var limit = 500 //未明确时间间隔
}
