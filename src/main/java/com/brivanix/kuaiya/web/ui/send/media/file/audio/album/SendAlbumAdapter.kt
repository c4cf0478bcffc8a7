/*
 * Shows audio albums in a selectable RecyclerView list. Each row gets a cover loaded from the
 * album's first audio file, the album name, the artist, the track count and a right arrow. Rows
 * pass taps to the item-child click listener with code 0 for the check view, 1 for the row and 2
 * for a long press, so the listener decides what each does. Selection state lives in the base
 * adapter, and the two file getters turn albums into the flat list of audio files to send.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio.album

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.file.media.audio.Album
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import java.io.File

class SendAlbumAdapter(context: Context) : SelectableAdapter<Album>(context){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumViewHolder(inflateItemView(R.layout.listitem_send_album, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A null item or a holder of another type leaves the row unbound.
        if (item != null && holder is AlbumViewHolder) {
            holder.bindData(position, item)
        }
    }

    /**
     * Built once on first use and then shared by every row. It needs a non-null context, which is
     * why the load below runs inside context?.let.
     */
    private val albumRequest: GlideRequest<Drawable> by lazy {
        val glideRequest = GlideApp.with(context!!)
        glideRequest.asDrawable().listAlbum()
    }

    /**
     * Concatenates the audio files of every album in list order, so an empty adapter gives an
     * empty list.
     */
    fun getAllFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        val albums = dataList
        albums.forEach {
            val audios = it.getAudios()
            files.addAll(audios)
        }
        return files
    }

    /**
     * Flattens the selected albums into their audio files, in selection order.
     */
    fun getSelectedFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        selectedItems.forEach { files.addAll(it.getAudios()) }
        return files
    }



    private inner class AlbumViewHolder(itemView: View) : CheckableViewHolder<Album>(itemView) {
        /**
         * Nullable so that rows without a check view get no check click listener and no check
         * state.
         */
        private val selectImage: ImageView? = itemView.findViewById(R.id.imageview_select)
        private val iconView = itemView.findViewById<ImageView>(R.id.imageview_icon)
        private val titleView = itemView.findViewById<TextView>(R.id.textview_title)
        private val descView = itemView.findViewById<TextView>(R.id.textview_desc)
        private val countView =  itemView.findViewById<TextView>(R.id.textview_num)

        init {
            itemView.findViewById<ImageView>(R.id.imageview_right_arrow).setImageDrawable(mRightArrowDrawable as Drawable?)
        }
        override fun getCheckView(): ImageView? {
            return selectImage
        }

        /**
         * The check view responds only while the adapter is in check mode.
         */
        override fun isSelectionEnabled(): Boolean {
            return isCheckMode
        }



        override fun bindData(position: Int, album: Album) {
            // Listeners are set on each bind so they capture this row's current position and
            // album.
            getCheckView()?.setOnClickListener { v -> onItemChildClickListener?.onItemChildClick(0, v, position, album) }
            itemView.setOnClickListener { v -> onItemChildClickListener?.onItemChildClick(1, v, position, album) }
            itemView.setOnLongClickListener { v ->
                onItemChildClickListener?.onItemChildClick(2, v, position, album)
                // Returning true consumes the long press, so it is not also delivered as a normal
                // click.
                true
            }
            context?.let { albumRequest.load(album.getFirstAudio() as File).into(iconView) }
            titleView.text = album.name
            descView.text = album.getArtistName()
            countView.text = album.getAudioCount().toString()
            bind(album)
        }

        /**
         * Delegates to the adapter so every holder reads the same selection state.
         */
        override fun isSelected(o: Album): Boolean {
            return this@SendAlbumAdapter.isSelected(o)
        }
    }
}
