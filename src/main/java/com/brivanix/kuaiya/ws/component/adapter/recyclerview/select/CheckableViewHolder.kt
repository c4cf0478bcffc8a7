/*
 * Shows a row's check mark from the selection state. With selection enabled, the mark is visible
 * and its selected state follows isSelected(item); otherwise the mark is hidden. Rows without a
 * check view are left unchanged.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.select

import android.view.View
import android.widget.ImageView
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder

abstract class CheckableViewHolder<in T>(itemView: View) : BaseViewHolder<T>(itemView), Checkable<T> {

    /**
     * The check mark; null for rows without one.
     */
    open fun getCheckView(): ImageView? = null

    open fun bind(item: T) {
        if (isSelectionEnabled()) {
            if (isSelected(item)) {
                showChecked()
            } else {
                showUnchecked()
            }
        } else {
            hideCheck()
        }
    }

    private fun showChecked() {
        getCheckView()?.apply {
            visibility = View.VISIBLE
            isSelected = true
        }
    }

    protected fun showUnchecked() {
        getCheckView()?.apply {
            visibility = View.VISIBLE
            isSelected = false
        }
    }

    protected fun hideCheck() {
        getCheckView()?.apply {
            // GONE, so the hidden mark takes no layout space.
            visibility = View.GONE
        }

    }

}
