/*
 * A popup that shows a title over a list of PopupItems, one of which can be marked selected.
 * Callers fill it through setContent, which sets the title, selection, data and listener together.
 * A row click reaches switchPosition, which reports the position to the listener and dismisses the
 * popup. In select mode the clicked row is marked first, and the report and dismissal follow 50ms
 * later on the UI thread, so the new marker can be drawn before the popup closes.
 */
package com.brivanix.kuaiya.ws.component.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.R
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class DmListPopupWindow(context: Context) : PopupWindow(
	View.inflate(context, R.layout.popupwindow_dmlist, null),
	ViewGroup.LayoutParams.WRAP_CONTENT,
	ViewGroup.LayoutParams.WRAP_CONTENT
) {

	private val titleTextView: TextView
	/**
	 * Stays null until setListener or setContent runs, and with none set a click only dismisses
	 * the popup.
	 */
	private var listener: OnItemSelectListener? = null
	private val recyclerView: RecyclerView
	private val adapter: DmListAdapter
	private var isSelectMode = false

	init {
		// The background, together with the focusable and outside-touchable settings, lets a touch
		// outside the content dismiss the popup.
		setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		isFocusable = true
		isOutsideTouchable = true
		update()
		// 标题
		titleTextView = contentView.findViewById(R.id.textview_title)
		// 内容
		recyclerView = contentView.findViewById(R.id.recyclerview)
		recyclerView.layoutManager = WsLinearLayoutManager(context)
		ItemSizeCalculator.addDivider(recyclerView, R.drawable.divider_recyclerview_black200, 1)
		adapter = DmListAdapter(context).apply {
			setOnItemClickListener(object : OnItemClickListener<PopupItem> {
				override fun onItemClick(itemView: View, position: Int, data: PopupItem) {
					switchPosition(position)
				}
			})
		}
		recyclerView.adapter = adapter
	}

	fun setListener(listener: OnItemSelectListener) {
		this.listener = listener
	}

	/**
	 * 设置选中position
	 */
	fun setPosition(position: Int) {
		adapter.setSelectedPosition(position)
	}

	private fun switchPosition(position: Int) {
		if (isSelectMode) {
			// 立即切换到选中状态
			adapter.setSelectedPosition(position)
			// The listener is read when the pause ends, so a listener replaced during the 50ms
			// gets the callback.
			launch(UI) {
				delay(50)
				listener?.onItemSelected(position)
				dismiss()
			}
		} else {
			listener?.onItemSelected(position)
			dismiss()
		}
	}

	/**
	 * 设置是否是选中模式。选中模式会在点击item时切换对应行到选中状态
	 */
	fun setIsSelectMode(selectMode: Boolean) {
		this.isSelectMode = selectMode
		adapter.setSelectMode(isSelectMode)
	}

	/**
	 * 设置弹框内容
	 *
	 * @param listener 选择监听回调
	 */
	fun setContent(
		titleStringRes: Int,
		list: ArrayList<PopupItem>,
		selectedPosition: Int,
		listener: OnItemSelectListener
	) {
		val title = ResourcesUtil.getString(titleStringRes)
		setContent(title, list, selectedPosition, listener)
	}

	/**
	 * 设置弹框内容
	 *
	 * @param listener 选择监听回调
	 */
	fun setContent(
		title: String,
		list: ArrayList<PopupItem>,
		selectedPosition: Int,
		listener: OnItemSelectListener
	) {
		titleTextView.text = title
		// The selection is stored before the list, so both are in place when the new rows bind.
		adapter.setSelectedPosition(selectedPosition)
		adapter.setData(list)
		this.listener = listener
	}
}
