/*
 * Fills a grid with eight file-type cards, each stored only as an integer type code set in init.
 * Each holder styles its views once when created, and bindView then picks an icon, a title and a
 * description for the code it gets. Types 0, 5 and 11 use the fixed vectors in iconMap, and the
 * rest go through loadIcon to FileIcons. The description is a static SD-card label for type 0; for
 * other types it is a count from resolveType, worked out off the main thread and written back only
 * if the holder still shows that type. Clicks are passed to onItemClickListener with the position
 * and the type.
 */
package com.brivanix.kuaiya.web.ui.send

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.app.AppCounter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder
import com.brivanix.kuaiya.ws.component.file.FileCollector
import com.brivanix.kuaiya.ws.component.file.media.image.ImageFinder
import com.brivanix.kuaiya.ws.component.file.media.audio.MediaAudioLoader
import com.brivanix.kuaiya.ws.component.file.media.video.VideoFinder
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.thumb.FileIcons
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class SendFileTypeAdapter(context: Context) : BaseRecyclerAdapter<Int>(context) {
    // types with a fixed vector icon: app (5), all (0), document (11)
    private val iconMap by lazy {
        mapOf(
                Pair(5, DrawableUtils.getDrawable(R.drawable.vc_file_app)),
                Pair(0, DrawableUtils.getDrawable(R.drawable.vc_file_all)),
                Pair(11, DrawableUtils.getDrawable(R.drawable.vc_file_document))
        )
    }

    private val titleMap by lazy {
        mapOf(
                Pair(13, R.string.comm_image),
                Pair(12, R.string.comm_audio),
                Pair(10, R.string.comm_video),
                Pair(5, R.string.comm_app),
                Pair(0, R.string.comm_all),
                Pair(11, R.string.comm_document),
                Pair(7, R.string.comm_archive),
                Pair(6, R.string.comm_apk)
        )
    }

    /**
     * Computed once; every holder takes its own copy.
     */
    private val imageLayoutParams by lazy {
        val metrics = DimensionUtil.getInstance()
        val padding = DimensionUtil.dpToPx(16 * 2)
        // The image height is the screen width minus the padding, split into four and divided by
        // 2.5; for example, with a 1080 px screen and 96 px of padding, (1080 - 96) / 4 / 2.5 =
        // 98.4, which truncates to 98 px.
        val imageWidth = ((metrics.screenWidth - padding) / 4f / 2.5f).toInt()
        ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth)
    }

    /**
     * The order of this list is the display order, so grid position 0 is image and position 7 is
     * apk.
     */
    init {
        // image, audio, video, app, all, document, archive, apk
        setData(arrayListOf(
                13,
                12,
                10,
                5,
                0,
                11,
                7,
                6
        ))
    }

    /**
     * Every card uses the same layout, so viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflateItemView(R.layout.griditem_send, parent)
        return FileTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no item is left unbound, and holders of any other class are ignored.
        getItem(position)?.let { item ->
            (holder as? FileTypeViewHolder)?.bindView(position, item)
        }
    }

    inner class FileTypeViewHolder(itemView: View) : BaseViewHolder<Int>(itemView) {
        init {
            itemView.setBackgroundResource(R.drawable.comm_bg__white_black200)
            itemView.findViewById<ImageView>(R.id.imageview).apply {
                setBackgroundResource(0)
                setPadding(0, DimensionUtil.dpToPx(6), 0, 0)
                layoutParams = ConstraintLayout.LayoutParams(imageLayoutParams)
            }
            itemView.findViewById<TextView>(R.id.textview_title).apply {
                visibility = View.VISIBLE
                // The existing params are changed in place and then assigned back, so the view
                // picks up the new height.
                layoutParams = layoutParams.also { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
                // A pixel size converted from dp is not scaled by the user's font-size setting.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.dpToPx(15).toFloat())
            }
            itemView.findViewById<TextView>(R.id.textview_desc).apply {
                visibility = View.VISIBLE
                layoutParams = layoutParams.also { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.dpToPx(13).toFloat())
            }
        }

        override fun bindData(position: Int, item: Int) {
            // Item is cast through Number before it is handed to bindView.
            bindView(position, (item as Number).toInt())
        }

        fun bindView(position: Int, type: Int) {
            // A rebound holder drops the count of the type it showed before.
            itemView.tag = type
            if (type == 0 || type == 5 || type == 11) {
                // The non-null assertion holds because this branch admits exactly the three keys
                // of iconMap.
                itemView.findViewById<ImageView>(R.id.imageview).setImageDrawable(iconMap[type]!!)
            } else {
                itemView.findViewById<ImageView>(R.id.imageview).setImageDrawable(loadIcon(type))
            }
            // titleMap has an entry for each of the eight codes in the data; any other code would
            // make this assertion throw.
            itemView.findViewById<TextView>(R.id.textview_title).setText(titleMap[type]!!)
            if (type == 0) {
                itemView.findViewById<TextView>(R.id.textview_desc).text = ResourcesUtil.getString(R.string.comm_sdcard)
            } else {
                // The coroutine starts on the UI thread, counting runs on CommonPool, and the
                // result comes back to the UI thread for the view update.
                launch(UI) {
                    val count = withContext(CommonPool) { resolveType(type).toString() }
                    // For example, if a holder bound to 13 is rebound to 12 before the image count
                    // returns, the tag is now 12 and the image count is discarded.
                    if (itemView.tag == type) itemView.findViewById<TextView>(R.id.textview_desc).text = count
                }
            }
            itemView.setOnClickListener {
                // The position is captured when the view is bound, not read when the click
                // happens.
                onItemClickListener?.onItemClick(it, position, type)
            }
        }

        private fun loadIcon(type: Int): Drawable? {
            // maps the file type to the icon index of FileIcons
            val iconType = when (type) {
                // For example, audio (12) maps to index 2 and apk (6) maps to 4.
                13 -> 1
                12 -> 2
                10 -> 3
                6 -> 4
                7 -> 5
                else -> 0
            }
            return FileIcons.getIconForType(iconType)
        }
    }

    /**
     * Called on CommonPool from bindView. Type 0 and any unlisted code give 0, although bindView
     * never asks for type 0.
     */
    private fun resolveType(type: Int): Int {
        return when (type) {
            13 -> ImageFinder.countImageFiles()
            12 -> MediaAudioLoader.countMusicFiles()
            10 -> VideoFinder.countVideoFiles()
            5 -> AppCounter.countApps(true)
            11 -> FileCollector.getDocumentCount(6)
            6 -> FileCollector.getApkCount()
            7 -> FileCollector.getArchiveCount()
            else -> 0
        }
    }
}
