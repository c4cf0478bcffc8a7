package com.brivanix.kuaiya.web.ui.send.media.file.audio.song

import android.arch.lifecycle.LiveData
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseViewModel
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.file.media.audio.MediaAudioLoader
import java.io.File

class SendSongViewModel(params: SongListParams) : SendBaseViewModel<SongListParams, ArrayList<File>>(params) {

    init {
        registerObserver(audioUri)
        requestRefresh()
    }

    fun getFileList(): LiveData<ArrayList<File>> = liveData

    /**
     * Preselected paths win; otherwise the songs of the artist, of the album, or all songs, in
     * the chosen order.
     */
    override fun loadData(): ArrayList<File> {
        val files: ArrayList<File> = when {
            vmInfo.selectedPaths != null -> sortFiles(existingSelectedFiles())
            vmInfo.artistId != -1L -> ArrayList(MediaAudioLoader.getSortedAudioByArtist(vmInfo.artistId, fileSortType()))
            vmInfo.albumId != -1L -> ArrayList(MediaAudioLoader.getSortedAudioByAlbum(vmInfo.albumId, fileSortType()))
            else -> ArrayList(MediaAudioLoader.getSortedAudio(fileSortType()))
        }
        return filterByName(files)
    }

    override fun shouldRefresh(path: String) = FileUtils.isAudioFile(path)
}
