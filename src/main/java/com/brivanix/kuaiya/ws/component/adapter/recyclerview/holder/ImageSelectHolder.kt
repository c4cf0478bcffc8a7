/*
 * Toggles a selection icon on a recycler item: each bind runs refreshSelectState, which asks
 * isSelected and shows or hides mSelectImageView.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder

import android.view.View
import android.widget.ImageView
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder

abstract class ImageSelectHolder<T>(itemView: View) : BaseViewHolder<T>(itemView), Selectable<T> {

    /**
     * Subclasses must assign this before the first bind, or reading it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mSelectImageView: ImageView

    override fun bindData(pos: Int, data: T) {
        refreshSelectState(pos, data)
    }

    open fun refreshSelectState(pos: Int, data: T) {
        if (isSelected(pos, data)) showSelectIcon() else hideSelectIcon()
    }

    protected fun showSelectIcon() {
        mSelectImageView.visibility = View.VISIBLE
    }

    protected fun hideSelectIcon() {
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // selection changes.
        mSelectImageView.visibility = View.INVISIBLE
    }
}
