/*
 * Shows apps as a grid of checkable cells, each with an icon, name and formatted size. Each holder
 * sets its icon height from a size derived from the screen width. Binding sends click and long
 * click to the inherited child-click listener as events 1 and 2, loads the icon from the app's
 * file through one shared Glide request, and then applies the selection look. That look depends on
 * the adapter's check mode and selection state, so bind can be rerun alone to refresh a cell
 * without reloading its icon.
 */
package com.brivanix.kuaiya.web.ui.send.media.app

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.app.AppInfo
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.glide.extension.ResourceDrawables
import java.io.File

class AppAdapter constructor(context: Context) : SelectableAdapter<AppInfo>(context) {
    /**
     * The size is a quarter of the screen width after 30dp, less 24dp, truncated; for example, a
     * 1080px width at 3x density gives (1080-90)/4-72 = 175.5, so 175px.
     */
    private val mLogoSize by lazy { ((DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(30)) / 4f - DimensionUtil.dpToPx(24)).toInt() }
    /**
     * The request is built once and reused by every holder, and asks for the icon at the logo size
     * less 8dp, for example 175-24 = 151px.
     */
    private val mAppRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this@AppAdapter.context!!).asDrawable()
            .override(mLogoSize - DimensionUtil.dpToPx(8))
            .placeholder(ResourceDrawables.mListAppDrawable)
    }
    private val mBlack500 by lazy { ResourcesUtil.getColor(R.color.black_500) }
    private val mBlack800 by lazy { ResourcesUtil.getColor(R.color.black_800) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AppViewHolder(inflateItemView(R.layout.griditem_send_app, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            // A null item, or a holder of another type, is left unbound.
            if (holder is AppViewHolder) {
                holder.bindData(position, item)
            }
        }
    }

    inner class AppViewHolder constructor(itemView: View) : CheckableViewHolder<AppInfo>(itemView) {
        private val selectView = itemView.findViewById<ImageView>(R.id.imageview_select)
        override fun getCheckView(): ImageView? = selectView
        /**
         * Only the icon's height is changed here; its width stays as the layout gives it.
         */
        init {
            val imageview = itemView.findViewById<ImageView>(R.id.imageview)
            val layoutParams = imageview.layoutParams
            layoutParams.height = mLogoSize
            itemView.findViewById<View>(R.id.imageview).layoutParams = layoutParams
        }

        override fun bindData(position: Int, data: AppInfo) {
            // 1: click
            itemView.setOnClickListener {
                onItemChildClickListener?.onItemChildClick(1, it, position, data)
            }
            // 2: long click
            itemView.setOnLongClickListener {
                onItemChildClickListener?.onItemChildClick(2, it, position, data)
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                true
            }
            mAppRequest.load(File(data.path)).into(itemView.findViewById<ImageView>(R.id.imageview))
            itemView.findViewById<TextView>(R.id.textview_name).text = data.name
            itemView.findViewById<TextView>(R.id.textview_size).text = com.brivanix.kuaiya.ws.base.file.FileUtils.formatSize(data.size)
            bind(data)
        }

        /**
         * The cover is shown and the size text darkened only when check mode is on and this item
         * is selected; every other case hides the cover and uses the lighter color, so recycled
         * views don't keep a stale look.
         */
        override fun bind(data: AppInfo) {
            super.bind(data)
            if (isSelectionEnabled()) {
                if (isSelected(data)) {
                    itemView.findViewById<View>(R.id.view_cover).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textview_size).setTextColor(mBlack800)
                } else {
                    itemView.findViewById<View>(R.id.view_cover).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textview_size).setTextColor(mBlack500)
                }
            } else {
                itemView.findViewById<View>(R.id.view_cover).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textview_size).setTextColor(mBlack500)
            }
        }

        override fun isSelected(data: AppInfo): Boolean {
            return this@AppAdapter.isSelected(data)
        }

        override fun isSelectionEnabled(): Boolean {
            return isCheckMode
        }
    }
}
