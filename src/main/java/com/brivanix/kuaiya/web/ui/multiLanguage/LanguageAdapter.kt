/*
 * Shows a list of language codes as single-select rows styled as one card. Each row gets its name
 * from LanguageUtils, a top, middle or bottom background and edge padding. Selection state and
 * click handling go through the enclosing adapter.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage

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

class LanguageAdapter(context: Context) : SingleSelectHolder<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflateItemView(R.layout.listitem_comm_text_single_select_wrapper, parent)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions with no item are skipped and stay unbound.
        getItem(position)?.let {
            if (holder is ItemViewHolder) {
                holder.bindData(position, it)
            }
        }
    }

    private inner class ItemViewHolder(itemView: View) : ImageSelectHolder<String>(itemView) {

        private val titleText: TextView = itemView.findViewById(com.omniashare.airpush.R.id.textview)
        private val rootLayout: FrameLayout = itemView.findViewById(com.omniashare.airpush.R.id.layout_root)

        init {
            mSelectImageView = itemView.findViewById<ImageView>(com.omniashare.airpush.R.id.imageview_select)
        }

        /**
         * Asks the enclosing adapter, so every row reads selection from that single shared record.
         */
        override fun isSelected(position: Int, data: String): Boolean = this@LanguageAdapter.isSelected(position, data)

        override fun bindData(position: Int, data: String) {
            super.bindData(position, data)

            titleText.setText(LanguageUtils.getLanguageNameRes(data))
            rootLayout.setBackgroundResource(
                    when (position) {
                        0 -> R.drawable.comm_card_top_bg
                        this@LanguageAdapter.itemCount - 1 -> R.drawable.comm_card_bottom_bg
                        else -> R.drawable.comm_card_middle_bg
                    }
            )
            // Captures the position and data from this bind. A rebind replaces the listener, so
            // the click always reports the row's current values.
            rootLayout.setOnClickListener {
                onItemClickListener?.onItemClick(it, position, data)
            }
            // Padding is worked out apart from the background. In a one-item list the row gets
            // both top and bottom padding, while its background is only the top one.
            val paddingTop = if (position == 0) ResourcesUtil.getDimensionPixelSize(R.dimen.carditem_padding_top_bottom) else 0
            val paddingBottom = if (position == this@LanguageAdapter.itemCount - 1)
                ResourcesUtil.getDimensionPixelSize(R.dimen.carditem_padding_top_bottom) else 0
            itemView.setPadding(0, paddingTop, 0, paddingBottom)
        }
    }
}
