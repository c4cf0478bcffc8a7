/*
 * Supplies the album list for the audio send screen. On construction it registers an observer on
 * the audio URI and then requests the first load. A changed path counts as needing refresh only if
 * it is an audio file. Each load starts from the sorted albums and, when a search key is set,
 * keeps only the matching ones in their sorted order.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio.album

import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.audio.Album
import com.brivanix.kuaiya.ws.component.file.media.audio.MediaAudioLoader
import java.util.ArrayList
import java.util.Locale

class SendAlbumViewModel(sendVMInfo: SendBaseVMInfo) : SendBaseViewModel<SendBaseVMInfo, ArrayList<Album>>(sendVMInfo)  {

    init {
        registerObserver(audioUri)
        requestRefresh()
    }

    override fun loadData(): ArrayList<Album> {
        return createLiveData()
    }

    fun createLiveData(): ArrayList<Album> {
        val allAlbums = MediaAudioLoader.getSortedAlbums()
        // An empty key returns the full sorted list unfiltered.
        if (vmInfo.searchKey.isNotEmpty()) {
            val albums = ArrayList<Album>()
            // Keeps albums whose name or artist contains the key, ignoring case.
            allAlbums.filterTo(albums) { it.matchesKeyword(it) }
            return albums
        }
        return allAlbums
    }

    /**
     * Lowercases both sides with the default locale, so the key "Rock" matches the artist "rock
     * band".
     */
    private fun Album.matchesKeyword(alb: Album): Boolean {
        return alb.getName().toLowerCase(Locale.getDefault()).contains(vmInfo.searchKey.toLowerCase(Locale.getDefault()))
                || alb.getArtistName().toLowerCase(Locale.getDefault()).contains(vmInfo.searchKey.toLowerCase(Locale.getDefault()))
    }

    override fun shouldRefresh(path: String): Boolean {
        return FileUtils.isAudioFile(path)
    }
}
