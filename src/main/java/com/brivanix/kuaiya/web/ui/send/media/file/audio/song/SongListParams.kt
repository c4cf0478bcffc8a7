package com.brivanix.kuaiya.web.ui.send.media.file.audio.song

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo

class SongListParams : SendBaseVMInfo() {
    /**
     * The artist whose songs are listed; -1 for no artist filter.
     */
    @JvmField
    var artistId = -1L

    /**
     * The album whose songs are listed; -1 for no album filter. The artist wins when both are set.
     */
    @JvmField
    var albumId = -1L
}
