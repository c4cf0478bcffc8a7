/*
 * Holds the folder whose images are shown; empty means all images.
 */
package com.brivanix.kuaiya.web.ui.send.media.image

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

class SendImageVMInfo : SendBaseVMInfo() {
    @JvmField
    var folderPath: String = ""
}
