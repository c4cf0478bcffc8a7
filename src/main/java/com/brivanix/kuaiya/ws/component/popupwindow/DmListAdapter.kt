/*
 * Adapter for the popup's rows. Each row shows a PopupItem's icon and text, and the row at
 * selectedPosition also gets a visible select icon and a wider title margin. The owning popup sets
 * the selection and the click listener, and a click hands the bound position and item back through
 * onItemClickListener. The selection lives here, and setSelectedPosition calls notifyItemsChanged
 * so the marker moves.
 */
package com.brivanix.kuaiya.ws.component.popupwindow

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.component.R
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder

internal class DmListAdapter(context: Context) : BaseRecyclerAdapter<PopupItem>(context) {

	/**
	 * -1 matches no row, so no select icon is shown until a position is set.
	 */
	private var selectedPosition = -1
	private var selectMode = false

	fun setSelectedPosition(selectedPosition: Int) {
		this.selectedPosition = selectedPosition
		notifyItemsChanged()
	}

	fun setSelectMode(selectMode: Boolean) {
		this.selectMode = selectMode
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = inflateItemView(R.layout.listitem_popupwindow_dmlist, parent)
		return DmListViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val data = getItem(position)
		// A row whose item is null, or whose holder is of another type, is left unbound.
		if (data != null && holder is DmListViewHolder) {
			holder.bindData(position, data)
		}
	}

	private inner class DmListViewHolder(itemView: View) : BaseViewHolder<PopupItem>(itemView) {
		override fun bindData(position: Int, data: PopupItem) {
			itemView.findViewById<ImageView>(R.id.imageview_icon).setImageDrawable(data.getIcon())
			itemView.findViewById<TextView>(R.id.textview_title).text = data.getText()
			itemView.findViewById<ImageView>(R.id.imageview_select).visibility =
				if (position == selectedPosition) View.VISIBLE else View.GONE
			val layoutParams =
				itemView.findViewById<TextView>(R.id.textview_title).layoutParams as FrameLayout.LayoutParams
			// The selected row keeps 44dp free at the right of the title, where its select icon
			// appears, and other rows keep 12dp. In right-to-left layouts the end margin is set as
			// well.
			val margin = if (position == selectedPosition) DimensionUtil.dpToPx(44) else DimensionUtil.dpToPx(12)
			layoutParams.rightMargin = margin
			if (LayoutUtils.isRtl()) {
				layoutParams.marginEnd = margin
			}
			itemView.findViewById<TextView>(R.id.textview_title).layoutParams = layoutParams
			itemView.findViewById<FrameLayout>(R.id.layout_root)
				.setBackgroundResource(
					if (position == itemCount - 1) {
						R.drawable.popupwindow_dmlist_item_bottom_bg
					} else {
						R.drawable.comm_bg__white_black300
					}
				)
			itemView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					onItemClickListener?.onItemClick(view, position, data)
				}
			})

		}
	}
}
