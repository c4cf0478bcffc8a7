/*
 * Selectable grid adapter over File items. Each cell shows a Glide thumbnail, a text bound from
 * the file's absolute path, and a cover view when the file is selected. Every holder shares one
 * lazily built layout height, gets padding from itemSpacing, and uses a square icon sized by
 * ItemSizeCalculator. Clicks and long clicks go to the adapter's listeners with the bound position
 * and file. Selection state is always read back from the adapter.
 */
package com.brivanix.kuaiya.web.ui.screenRecord

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.file.binding.TextBinder
import kotlinx.android.synthetic.main.griditem_screen_record.view.*
import java.io.File

class ScreenRecordAdapter(context: Context) : SelectableAdapter<File>(context) {

    // Item height: screen size minus the spacing, divided evenly over the span count
    private val mRootLayoutParams by lazy {
        // Computed once and shared by every holder. Example: 1920 px screen, itemSpacing 8 dp
        // at density 3 is 24 px, giving 1896 px; with spanCount 3, each item is 632 px tall.
        val totalHeight = DimensionUtil.getInstance().screenHeight - DimensionUtil.dpToPx(itemSpacing)
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (totalHeight.toFloat() / spanCount).toInt())
    }

    /**
     * Recomputed on every read from spanCount and itemSpacing, and used for both the icon size and
     * the Glide decode size.
     */
    private val thumbnailSize: Int
        get() = ItemSizeCalculator.calculate(spanCount, itemSpacing)

    /**
     * Built on first use and then reused, so it keeps the thumbnailSize from that moment. It needs
     * a non-null context then, because of the !! operator.
     */
    private val mGlideRequest: GlideRequest<Drawable> by lazy { GlideApp.with(this.context!!).asDrawable().override(thumbnailSize) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemHolder(inflateItemView(R.layout.griditem_screen_record, parent))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Null items and foreign holder types are skipped without binding.
        if (item != null && holder is ItemHolder) {
            holder.bindItem(position, item)
        }
    }

    private inner class ItemHolder(itemView: View) : CheckableViewHolder<File>(itemView) {

        private val selectView: ImageView

        init {
            // All holders share the same LayoutParams instance, so every cell has the same height.
            itemView.layoutParams = mRootLayoutParams
            // Half the spacing goes on each side, the full spacing at the bottom and none at the
            // top; for example, itemSpacing 8 gives 4 dp left and right and 8 dp bottom.
            itemView.setPadding(DimensionUtil.dpToPx(itemSpacing / 2), 0, DimensionUtil.dpToPx(itemSpacing / 2), DimensionUtil.dpToPx(itemSpacing))
            // Under RTL, the same values are also applied as start and end padding.
            if (LayoutUtils.isRtl()) {
                itemView.setPaddingRelative(DimensionUtil.dpToPx(itemSpacing / 2), 0, DimensionUtil.dpToPx(itemSpacing / 2), DimensionUtil.dpToPx(itemSpacing))
            }
            val imageIcon = itemView.findViewById<ImageView>(R.id.imageview_icon)
            // Height is set to the width, so the icon is a square of thumbnailSize.
            imageIcon.layoutParams = imageIcon.layoutParams.apply {
                width = thumbnailSize
                height = width
            }
            selectView = itemView.findViewById(R.id.imageview_select)
        }

        override fun getCheckView(): ImageView? = selectView

        /**
         * The check view is active only while the adapter is in check mode.
         */
        override fun isSelectionEnabled() = isCheckMode

        override fun isSelected(file: File): Boolean = this@ScreenRecordAdapter.isSelected(file)

        fun bindItem(position: Int, data: File) {
            mGlideRequest.load(data).into(itemView.imageview_icon)
            TextBinder.bindText(data.absolutePath, itemView.textview_duration)
            bind(data)
            // Listeners are set again on each bind, so they capture the position and file from
            // this bind.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(itemView, position, data)
            }
            itemView.setOnLongClickListener {
                onItemLongClickListener?.onItemLongClick(itemView, position, data)
                // Returning true consumes the long click, so no normal click follows it.
                true
            }
        }

        override fun bind(data: File) {
            super.bind(data)
            // The cover is shown only for files the adapter reports as selected, and it is hidden
            // otherwise because holders are recycled.
            itemView.view_cover.visibility = if (isSelected(data)) View.VISIBLE else View.GONE
        }
    }
}
