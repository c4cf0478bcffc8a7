package com.brivanix.kuaiya.web.ui.send.media.file.audio.artist

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.file.media.audio.DmArtist
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import java.io.File

/**
 * Artist rows, in the album row layout: cover of the first song, name, song count.
 */
class SendArtistAdapter(context: Context) : SelectableAdapter<DmArtist>(context) {

    private val artistRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listAlbum()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ArtistViewHolder(inflateItemView(R.layout.listitem_send_album, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null && holder is ArtistViewHolder) {
            holder.bindData(position, item)
        }
    }

    /**
     * The audio files of the selected artists, in selection order.
     */
    fun getSelectedFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        selectedItems.forEach { files.addAll(it.getAudios()) }
        return files
    }

    private inner class ArtistViewHolder(itemView: View) : CheckableViewHolder<DmArtist>(itemView) {
        private val selectImage: ImageView? = itemView.findViewById(R.id.imageview_select)
        private val iconView = itemView.findViewById<ImageView>(R.id.imageview_icon)
        private val titleView = itemView.findViewById<TextView>(R.id.textview_title)
        private val descView = itemView.findViewById<TextView>(R.id.textview_desc)
        private val countView = itemView.findViewById<TextView>(R.id.textview_num)

        init {
            itemView.findViewById<ImageView>(R.id.imageview_right_arrow).setImageDrawable(mRightArrowDrawable as Drawable?)
            countView.visibility = View.GONE
        }

        override fun getCheckView(): ImageView? = selectImage

        override fun isSelectionEnabled(): Boolean = isCheckMode

        override fun isSelected(item: DmArtist): Boolean = this@SendArtistAdapter.isSelected(item)

        // child codes: 0 check view, 1 click, 2 long click
        override fun bindData(position: Int, data: DmArtist) {
            getCheckView()?.setOnClickListener { v -> onItemChildClickListener?.onItemChildClick(0, v, position, data) }
            itemView.setOnClickListener { v -> onItemChildClickListener?.onItemChildClick(1, v, position, data) }
            itemView.setOnLongClickListener { v ->
                onItemChildClickListener?.onItemChildClick(2, v, position, data)
                true
            }
            val audios = data.getAudios()
            if (context != null && audios.isNotEmpty()) {
                artistRequest.load(audios[0] as File).into(iconView)
            }
            titleView.text = data.getName()
            descView.text = ResourcesUtil.getString(R.string.comm_filenum_audio).format(audios.size)
            bind(data)
        }
    }
}
