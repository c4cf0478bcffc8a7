/*
 * Adds browsing position to the send info: nesting depth, a fixed root folder and the current
 * folder.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.all

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

class SendAllVMInfo : SendBaseVMInfo() {
    @JvmField
    var depth = 0
    @JvmField
    var rootDir = ""
    @JvmField
    var currentPath = ""
}
