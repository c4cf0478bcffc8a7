/*
 * Binds VersionChangeInfo items into card rows of one layout. Each card gets an
 * itemview_margin_vertical margin on the list's outer edges (top of the first row, bottom of the
 * last) and a listitem_blank_height_in_cardview gap between cards. The first row also shows a
 * badge until VersionHistoryPref reports the history as seen. All text comes from string resource
 * ids, so binding needs no formatting.
 */
package com.brivanix.kuaiya.web.ui.aboutus.versionchange

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder

class VersionChangeAdapter(context: Context) : BaseRecyclerAdapter<VersionChangeInfo>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflateItemView =
            inflateItemView(R.layout.listitem_version_change, parent)
        return VersionViewHolder(
            inflateItemView
        )
    }

    /**
     * A null item or a foreign holder type is skipped, so that row keeps whatever a recycled view
     * last showed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        if (data != null) {
            if (holder is VersionViewHolder) {
                holder.bindData(position, data)
            }
        }
    }

    /**
     * 版本历史单项ViewHolder
     */
    private inner class VersionViewHolder : BaseViewHolder<VersionChangeInfo> {

        constructor(itemView: View) : super(itemView)

        override fun bindData(position: Int, data: VersionChangeInfo) {

            // The cast needs layout_card's parent in listitem_version_change to be a FrameLayout.
            // Otherwise binding throws.
            var layoutParams = itemView.findViewById<ConstraintLayout>(R.id.layout_card).layoutParams
            val params = layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, getItemTopMargin(position), 0, getItemBottomMargin(position))

            // The same params object is set back onto the card, which makes the view apply the
            // changed margins.
            val layoutCard = itemView.findViewById<ConstraintLayout>(R.id.layout_card)
            layoutCard.layoutParams = params

            // setText with an Int resolves a string resource id, so the three fields must hold ids
            // from R.string.
            itemView.findViewById<TextView>(R.id.textview_version).setText(data.mVersionResId)
            itemView.findViewById<TextView>(R.id.textview_date).setText(data.mDateResId)
            itemView.findViewById<TextView>(R.id.textview_desc).setText(data.mContentResId)

            // 第一项在历史未查看时显示角标
            val viewBadge = itemView.findViewById<View>(R.id.view_badge)
            // The preference is read again on every bind of row 0. The GONE branch clears the
            // badge on recycled views for every other row.
            if (position == 0
                && !VersionHistoryPref.getInstance().isHistorySeen()
            ) {
                viewBadge.visibility = View.VISIBLE
            } else {
                viewBadge.visibility = View.GONE
            }
        }

        /**
         * 获取Item顶部Margin
         */
        private fun getItemTopMargin(position: Int): Int {
            // With 3 items, row 0 gets itemview_margin_vertical on top, and rows 1 and 2 get
            // listitem_blank_height_in_cardview.
            return if (position == 0)
                ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical)
            else
                ResourcesUtil.getDimensionPixelSize(R.dimen.listitem_blank_height_in_cardview)
        }

        /**
         * 获取Item底部Margin
         */
        private fun getItemBottomMargin(position: Int): Int {
            // With 3 items, only row 2 gets itemview_margin_vertical at the bottom. With a single
            // item, row 0 gets it on both sides.
            return if (position == itemCount - 1)
                ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical)
            else
                ResourcesUtil.getDimensionPixelSize(R.dimen.listitem_blank_height_in_cardview)
        }
    }
}
