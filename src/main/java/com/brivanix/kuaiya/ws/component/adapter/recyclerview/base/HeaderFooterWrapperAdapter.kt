/*
 * Wraps another adapter and places header views before its items and footer views after them, all
 * in one position space. Each header or footer is stored under its own view type key, so a view
 * type alone identifies which item view to return. Positions from headerCount onward are shifted
 * back by headerCount before being passed to the wrapped adapter. Grid and staggered layouts are
 * adjusted so headers and footers fill the full row.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.base

import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

class HeaderFooterWrapperAdapter(private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Header keys start at 1000 and footer keys at 2000. These keys are checked before the wrapped
     * adapter's view types, so a wrapped view type with the same value would get a header or
     * footer view.
     */
    private val headerBaseKey = 1000
    private val footerBaseKey = 2000

    /**
     * A sparse array keeps keys sorted, so the index of a header is also its adapter position.
     */
    private val mHeaderArray by lazy {
        SparseArrayCompat<HeaderFooterItem>()
    }
    private val mFooterArray by lazy {
        SparseArrayCompat<HeaderFooterItem>()
    }

    val headerCount: Int
        get() = mHeaderArray.size()
    private val footerCount: Int
        get() = mFooterArray.size()
    private val wrappedCount: Int
        get() = mAdapter.getItemCount()


    /**
     * The same itemView instance is returned as the holder's view, so each item supplies one view.
     */
    interface HeaderFooterItem {
        val itemView: View

        fun bindView(position: Int, itemView: View)
    }

    fun addHeader(item: HeaderFooterItem?) {
        item?.let {
            if (mHeaderArray.indexOfValue(item) != -1) return
            // The key is one past the last header's key, or the base for the first header.
            // Duplicate items are ignored above.
            val key = if (headerCount == 0) headerBaseKey else mHeaderArray.keyAt(headerCount - 1) + 1
            mHeaderArray.put(key, item)
            notifyItemInserted(headerCount - 1)
        }
    }

    fun removeHeader(item: HeaderFooterItem?) {
        item?.let {
            val index = mHeaderArray.indexOfValue(item)
            if (index != -1) {
                mHeaderArray.removeAt(index)
                // The header's index equals its adapter position, because headers come first in
                // key order.
                notifyItemRemoved(index)
            }
        }
    }

    fun addFooter(item: HeaderFooterItem?) {
        item?.let {
            if (mFooterArray.indexOfValue(item) != -1) return
            val key = if (footerCount == 0) footerBaseKey else mFooterArray.keyAt(footerCount - 1) + 1
            mFooterArray.put(key, item)
            // The new footer has the largest key, so it sits at the last position.
            notifyItemInserted(getItemCount() - 1)
        }
    }

    fun removeFooter(item: HeaderFooterItem?) {
        item?.let {
            val index = mFooterArray.indexOfValue(item)
            if (index != -1) {
                mFooterArray.removeAt(index)
                // With 2 headers and 10 wrapped items, the footer at index 0 is at position 12.
                notifyItemRemoved(index + headerCount + wrappedCount)
            }
        }
    }

    override fun getItemCount() = headerCount + wrappedCount + footerCount

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun isHeaderPosition(position: Int) = position < headerCount

    private fun isFooterPosition(position: Int) = position >= headerCount + wrappedCount

    override fun getItemViewType(position: Int): Int {
        return when {
            // Headers and footers use their key as the view type. Other positions are converted to
            // the wrapped adapter's position.
            isHeaderPosition(position) -> mHeaderArray.keyAt(position)
            isFooterPosition(position) -> mFooterArray.keyAt(position - headerCount - wrappedCount)
            else -> mAdapter.getItemViewType(position - headerCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Looks up the view type in the headers, then in the footers; any other type goes to the
        // wrapped adapter.
        mHeaderArray.get(viewType)?.let {
            return WrappedViewHolder(it.itemView)
        }
        mFooterArray.get(viewType)?.let {
            return WrappedViewHolder(it.itemView)
        }
        return mAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WrappedViewHolder -> {
                getHeaderOrFooterItem(position)?.let {
                    it.bindView(position, holder.itemView)
                }
            }
            else -> mAdapter.onBindViewHolder(holder, position - headerCount)
        }
    }

    private fun getHeaderOrFooterItem(position: Int): HeaderFooterItem? {
        return when {
            isHeaderPosition(position) -> mHeaderArray.get(getItemViewType(position))
            isFooterPosition(position) -> mFooterArray.get(getItemViewType(position))
            else -> null
        }
    }

    /**
     * Marks header and footer holders so binding can tell them apart.
     */
    private inner class WrappedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mAdapter.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        /**
         * Only a GridLayoutManager already set when the adapter is attached gets the new lookup.
         */
        if (layoutManager is GridLayoutManager) {
            val manager = layoutManager
            val originalLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return manager.getSpanCount()
                    }
                    // Other positions are passed to the original lookup unchanged. With no
                    // original lookup, each takes one span.
                    return originalLookup?.getSpanSize(position) ?: 1
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        mAdapter.onViewAttachedToWindow(holder)
        val position = holder.getLayoutPosition()
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // A holder without layout params is left as it is.
            val lp = holder.itemView.layoutParams ?: return
            // A staggered grid uses a full-span flag. Other layouts get a width that matches the
            // parent.
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

}
