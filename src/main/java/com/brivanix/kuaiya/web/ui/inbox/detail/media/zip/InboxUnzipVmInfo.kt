package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.ws.component.storage.StoragePaths

class InboxUnzipVmInfo : SendBaseVMInfo() {
    // Number of directory levels entered below rootPath
    @JvmField
    var depth: Int = 0

    /**
     * goBack and reset put currentPath back to this when depth returns to 0.
     */
    @JvmField
    var rootPath: String = StoragePaths.getInstance().unzipDir
    @JvmField
    var currentPath: String = ""

}
