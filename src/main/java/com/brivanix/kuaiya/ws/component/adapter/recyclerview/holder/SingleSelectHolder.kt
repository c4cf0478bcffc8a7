/*
 * Tracks one selected entry for a recycler adapter as both a position and an item, and notifies
 * item changes after each update.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder

import android.content.Context
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter

abstract class SingleSelectHolder<T>(context: Context) : BaseRecyclerAdapter<T>(context) {
    /**
     * -1 with a null item means nothing is selected; isSelected is then false for every row,
     * because the null item fails the equality check.
     */
    private var selectedPosition: Int = -1
    private var selectedItem: T? = null

    open fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
        selectedItem = getItem(pos)
        notifyItemsChanged()
    }

    open fun setSelectedItem(s: T) {
        selectedItem = s
        selectedPosition = indexOfItem(s)
        notifyItemsChanged()
    }


    /**
     * Both must match: if item "a" was selected at position 2 and later sits at 3, isSelected(3,
     * "a") is false because the stored position is still 2.
     */
    open fun isSelected(pos: Int, data: T) =
            selectedPosition == pos && selectedItem?.equals(data) == true

    open fun getSelectedPosition() = selectedPosition

}
