/*
 * Holds a list adapter's items, a weak reference to its context and its click listeners, and sends
 * change notifications through a header/footer wrapper when one is set. Positions in this adapter
 * start at zero, and the notifyWrapped methods shift them by the wrapper's header count so they
 * match the wrapper's positions. setData, addData and removeItem change dataList first and then
 * notify, so counts agree when the view asks again.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.base

import android.app.Activity
import android.content.Context
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivanix.kuaiya.ws.base.util.DrawableUtil
import com.brivanix.kuaiya.ws.component.R
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemLongClickListener
import java.lang.ref.WeakReference

/**
 * 带HeaderFoorerAdapter的基类,被包装时,请调用setWrapper（）setter方法
 */

abstract class BaseRecyclerAdapter<T>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * HeaderFooterWrapper，包装时有其他类型的item
     */
    private var wrapper: HeaderFooterWrapperAdapter? = null
    /**
     * Weak, so the adapter does not keep the context alive. Readers must expect null.
     */
    private val contextRef = WeakReference<Context>(context)
    /**
     * 数据源
     */
    @JvmField
    protected var dataList = ArrayList<T>()
    //OnItemClickListener
    private var itemClickListener: OnItemClickListener<T>? = null
    //OnItemLongClickListener
    private var itemLongClickListener: OnItemLongClickListener<T>? = null
    //OnItemChildClickListener
    private var itemChildClickListener: OnItemChildClickListener<T>? = null
    /**
     * While false, onItemClickListener reads null, so holders dispatch no item clicks.
     */
    private var itemClickEnabled = true

    //cached drawables
    protected val mRightArrowDrawable: VectorDrawableCompat by lazy { DrawableUtil.getVectorDrawable(R.drawable.ic_arrow_right_small) }
    /**
     * Both drawables load on first access, which needs the context to be available.
     */
    protected val mMenuDrawable: VectorDrawableCompat by lazy { DrawableUtil.getVectorDrawable(R.drawable.ic_menu_normal) }

    /**
     * @return context能出现即null 因为subclass懒加载使用的context
     */
    val context: Context?
        get() = contextRef.get()

    /**
     * The cast throws if the context has been collected or is not an Activity.
     */
    protected val activity: Activity
        get() = context as Activity

    /**
     * Subclasses read this getter rather than the field, so setItemClickEnabled(false) stops item
     * clicks without dropping the listener.
     */
    protected val onItemClickListener: OnItemClickListener<T>?
        get() = if (itemClickEnabled) itemClickListener else null

    protected val onItemLongClickListener: OnItemLongClickListener<T>?
        get() = itemLongClickListener

    protected val onItemChildClickListener: OnItemChildClickListener<T>?
        get() = itemChildClickListener

    fun setItemClickEnabled(enabled: Boolean) {
        itemClickEnabled = enabled
    }

    /**
     * Grid columns, and the spacing between cells in dp.
     */
    @JvmField
    var spanCount = 4
    @JvmField
    var itemSpacing = 6


    /**
     * Once set, every notify below goes to the wrapper instead of this adapter.
     */
    fun setWrapper(wrapper: HeaderFooterWrapperAdapter) {
        this.wrapper = wrapper
    }

    /**
     * A full refresh on the wrapper also rebinds its headers and footers.
     */
    fun notifyItemsChanged() {
        wrapper?.notifyDataSetChanged() ?: notifyDataSetChanged()
    }

    fun notifyWrappedChanged(position: Int) {
        // With 2 headers, data position 3 is reported as wrapper position 5.
        wrapper?.let { wrapper -> wrapper.notifyItemChanged(position + wrapper.headerCount) } ?: notifyItemChanged(position)
    }

    fun notifyWrappedRemoved(position: Int) {
        wrapper?.let { wrapper -> wrapper.notifyItemRemoved(position + wrapper.headerCount) } ?: notifyItemRemoved(position)
    }

    fun notifyWrappedRangeInserted(position: Int, point: Int) {
        wrapper?.let { wrapper -> wrapper.notifyItemRangeInserted(position + wrapper.headerCount, point) } ?: notifyItemRangeInserted(position, point)
    }


    /**
     * Copies the given list, so later changes to it are not seen. A null list just empties the
     * data.
     */
    open fun setData(list: ArrayList<T>?) {
        dataList.clear()
        list?.let {
            dataList.addAll(list)
        }
        notifyItemsChanged()
    }

    fun addData(list: ArrayList<T>?) {
        list?.let {
            // Taken before adding. With 5 items and 3 new ones, the insert is reported at position
            // 5 with count 3.
            val startIndex = dataList.size
            dataList.addAll(list)
            notifyWrappedRangeInserted(startIndex, list.size)
        }
    }

    /**
     * Returns the live list, so changes made through it bypass notifications.
     */
    fun getData() = dataList

    /**
     * Items of this adapter only, without a wrapper's headers and footers.
     */
    fun getDataCount() = dataList.size

    open fun removeItem(t: T) {
        // The index is looked up before removal, because the item cannot be found afterwards.
        val index = indexOfItem(t)
        dataList.remove(t)
        notifyWrappedRemoved(index)
    }

    fun indexOfItem(t: T) = dataList.indexOf(t)

    fun getItem(position: Int): T? {
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
        return if (position in 0..dataList.size - 1) dataList[position] else null
    }

    override fun getItemCount() = dataList.size

    /**
     * Ids follow positions, so an item's id changes when items before it are inserted or removed.
     */
    override fun getItemId(position: Int) = position.toLong()

    fun isEmpty() = getItemCount() == 0

    protected fun inflateItemView(layoutId: Int, parent: ViewGroup): View {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it.
        return LayoutInflater.from(context).inflate(layoutId, parent, false)
    }

    /**
     * Set OnItemClickListener.
     *
     * @param onItemClickListener The listener.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>) {
        this.itemClickListener = onItemClickListener
    }

    /**
     * Set OnItemLongClickListener.
     *
     * @param onItemLongClickListener The listener.
     */
    fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener<T>) {
        this.itemLongClickListener = onItemLongClickListener
    }

    /**
     * Set OnItemChildClickListener.
     *
     * @param listener The listener.
     */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener<T>) {
        this.itemChildClickListener = listener
    }

    /**
     * Sends no notification. It drops the wrapper, so later notifications go to this adapter only.
     */
    open fun clear() {
        dataList.clear()
        itemClickListener = null
        itemLongClickListener = null
        itemChildClickListener = null
        wrapper = null
    }
}
