/*
 * Holds where the unzip browser is positioned.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip.unzip

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.ws.component.storage.StoragePaths

class SendUnzipVMInfo : SendBaseVMInfo() {

    @JvmField
    var rootPath: String = StoragePaths.getInstance().unzipDir

    @JvmField
    var currentPath: String =""

    /**
     * Levels below rootPath; at 0, goToParent does nothing and currentPath is rootPath after any
     * navigation.
     */
    @JvmField
    var depth = 0

}
