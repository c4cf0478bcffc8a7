/*
 * Shows a list of strings as single-select card rows in a RecyclerView. The adapter inflates one
 * wrapper layout per row and passes each non-null item to an inner holder. That holder takes its
 * selected state from the adapter's isSelected and shapes the card by row position: a top card for
 * the first row, a bottom card for the last and a middle card otherwise, with extra padding at
 * both ends. Row clicks go to the adapter's onItemClickListener with the position and text.
 */
package com.brivanix.kuaiya.web.ui.feedback.selecttype

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder.ImageSelectHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder.SingleSelectHolder

class TextSingleSelectAdapter(context: Context) : SingleSelectHolder<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflateItemView(R.layout.listitem_comm_text_single_select_wrapper, parent)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item = getItem(position)
        // Rows whose item is null, or whose holder is of another type, are not rebound, so a
        // recycled row keeps its earlier content.
        if (item != null && holder is ItemViewHolder) {
            holder.bindData(position, item)
        }
    }

    private inner class ItemViewHolder(itemView: View) : ImageSelectHolder<String>(itemView) {
        private var rootLayout = itemView.findViewById(com.omniashare.airpush.R.id.layout_root) as FrameLayout
        private var titleText = itemView.findViewById(com.omniashare.airpush.R.id.textview) as TextView

        init {
            mSelectImageView = itemView.findViewById(com.omniashare.airpush.R.id.imageview_select) as ImageView
        }

        override fun isSelected(position: Int, item: String): Boolean = this@TextSingleSelectAdapter.isSelected(position, item)

        override fun bindData(position: Int, item: String) {
            super.bindData(position, item)
            titleText.text = item
            // The first check wins, so in a one-item list (itemCount 1, position 0) the row gets
            // the top background, not the bottom one, while the padding step below still adds both
            // top and bottom space.
            if (position == 0) {
                rootLayout.setBackgroundResource(R.drawable.comm_card_top_bg)
            } else if (position == itemCount - 1) {
                rootLayout.setBackgroundResource(R.drawable.comm_card_bottom_bg)
            } else {
                rootLayout.setBackgroundResource(R.drawable.comm_card_middle_bg)
            }
            rootLayout.setOnClickListener { view -> onItemClickListener?.onItemClick(view, position, item) }

            var isFirst = position == 0
            var paddingTop = if (isFirst) ResourcesUtil.getDimensionPixelSize(R.dimen.carditem_padding_top_bottom) else 0
            val isLast = position == itemCount - 1
            var paddingBottom = if (isLast) ResourcesUtil.getDimensionPixelSize(R.dimen.carditem_padding_top_bottom) else 0
            // Extra spacing above the first item and below the last one
            itemView.setPadding(0, paddingTop, 0, paddingBottom)
        }
    }

}
