package com.brivanix.kuaiya.web.ui.send.media.file.video

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

/**
 * Without a folder path and showOther, every video is listed.
 */
class SendVideoConfig : SendBaseVMInfo() {
    @JvmField
    var folderPath: String? = null
    /**
     * Lists the videos of the folders grouped under "Other videos".
     */
    @JvmField
    var showOther = false
}
