package com.brivanix.kuaiya.web.ui.send.media.file.document

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

class SendDocumentConfig : SendBaseVMInfo() {
    /**
     * One of the category types 0 to 5; -1 lists every document.
     */
    @JvmField
    var documentType = -1
}
