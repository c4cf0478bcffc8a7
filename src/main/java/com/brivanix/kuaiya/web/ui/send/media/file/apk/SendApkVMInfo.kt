/*
 * Extends the shared send view state with a flag selecting all installable APKs.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.apk

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

class SendApkVMInfo : SendBaseVMInfo() {
    //是否显示已安装的apk
    @JvmField
    var useAllApks = false
}
