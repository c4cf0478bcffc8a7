/*
 * Holds the chosen paths, sort choice and search text shared by send-media view models.
 */
package com.brivanix.kuaiya.web.ui.send.media.base

import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo

open class SendBaseVMInfo : ViewModelInfo() {
    @JvmField
    var selectedPaths: ArrayList<String>? = null
    @JvmField
    var sortType = -1
    @JvmField
    var searchKey = ""
}
