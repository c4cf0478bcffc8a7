/*
 * Adds multi-selection to a list adapter, keeping the selected items in a list alongside the data.
 * Every method that changes the data also keeps the selection in step, and then notifies so rows
 * rebind with their check state. Items are matched by equality, so positions are derived by lookup
 * rather than stored.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.select

import android.content.Context
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter

/**
 *  可多选
 */
abstract class SelectableAdapter<T>(context: Context) : BaseRecyclerAdapter<T>(context) {

    private var checkMode = false
    /**
     * Selection order is kept, with the first selected item at index 0.
     */
    open val selectedItems: ArrayList<T> = ArrayList()
    /**
     * Turning isCheckMode off also empties the selection.
     */
    open var isCheckMode: Boolean
        get() = checkMode
        set(checkMode) {
            this.checkMode = checkMode
            if (!checkMode) {
                selectedItems.clear()
            }
            notifyItemsChanged()
        }


    /**
     * Selected items are matched to the new data by equality, and each match is replaced with the
     * new list's instance. Items with no match are collected and removed after the loop, so the
     * loop's indexes stay valid. For example, selected [A, B] with new data [A', C], where A'
     * equals A, leaves the selection as [A'].
     */
    override fun setData(list: ArrayList<T>?) {
        with(dataList) {
            clear()
            list?.let {
                addAll(it)
            }
        }
        val removeList = arrayListOf<T>()
        selectedItems.apply {
            val size = size
            if (size > 0) {
                for (i in 0 until size) {
                    val item = get(i)
                    val index = dataList.indexOf(item)// item pk
                    if (index >= 0) {
                        set(i, dataList[index])
                    } else {
                        removeList.add(item)
                    }
                }
            }
        }
        selectedItems.removeAll(removeList)
        notifyItemsChanged()
    }

    override fun removeItem(item: T) {
        val index = indexOfItem(item)
        dataList.remove(item)
        // Removing a row also drops it from the selection.
        selectedItems.remove(item)
        notifyWrappedRemoved(index)
    }

    override fun clear() {
        super.clear()
        selectedItems.clear()
    }

    open fun toggleItem(position: Int) {
        // A position out of range gives null, so nothing changes.
        toggleSelection(getItem(position))
    }

    open fun toggleSelection(toggleItem: T?) {
        toggleItem?.let {
            val index = indexOfItem(toggleItem)
            if (selectedItems.contains(toggleItem)) {
                selectedItems.remove(toggleItem)
            } else {
                selectedItems.add(toggleItem)
            }
            // Only the toggled row is rebound, at its wrapper-adjusted position.
            notifyWrappedChanged(index)
        }
    }

    open fun selectAll() {
        selectedItems.clear()
        selectedItems.addAll(dataList)
        notifyItemsChanged()
    }

    open fun clearSelection() {
        selectedItems.clear()
        notifyItemsChanged()
    }

    open val selectedCount: Int
        get() = selectedItems.size

    fun isSelectionEmpty() = selectedItems.isEmpty()

    open fun removeSelected() {
        // Removes every data item equal to a selected one.
        dataList.removeAll(selectedItems)
        selectedItems.clear()
        notifyItemsChanged()
    }

    open val selectedPositions: ArrayList<Int>
        get() = getPositionsOf(selectedItems)

    /**
     * Position of the item selected first, or -1 with nothing selected.
     */
    fun getFirstSelectedPosition() = if (selectedItems.isEmpty()) -1 else indexOfItem(selectedItems[0])


    fun getPositionsOf(dataList: ArrayList<T>): ArrayList<Int> {
        val positions = ArrayList<Int>()
        // Loops over a copy, so the passed list is not read while it is being iterated. Items not
        // in the data map to -1.
        val copyList = ArrayList<T>(dataList)
        copyList.forEach {
            positions.add(indexOfItem(it))
        }
        return positions
    }

    open fun isSelected(item: T) = selectedItems.contains(item)

    /**
     * Compares counts only. An empty list is never treated as all selected.
     */
    open fun isAllSelected() = if (getItemCount() != 0) selectedCount == getItemCount() else false


}
