package com.brivanix.kuaiya.web.ui.send.media.file.audio.artist

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.audio.DmArtist
import com.brivanix.kuaiya.ws.component.file.media.audio.MediaAudioLoader
import java.util.Locale

class SendArtistViewModel(sendVMInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<DmArtist>>(sendVMInfo) {

    init {
        registerObserver(audioUri)
        requestRefresh()
    }

    /**
     * Artists sorted by name; with a search key, only those whose name contains it, ignoring case.
     */
    override fun loadData(): ArrayList<DmArtist> {
        val artists = MediaAudioLoader.getSortedArtists()
        if (vmInfo.searchKey.isEmpty()) {
            return artists
        }
        val key = vmInfo.searchKey.toLowerCase(Locale.getDefault())
        return artists.filterTo(ArrayList()) { it.getName().toLowerCase(Locale.getDefault()).contains(key) }
    }

    override fun shouldRefresh(path: String) = FileUtils.isAudioFile(path)
}
