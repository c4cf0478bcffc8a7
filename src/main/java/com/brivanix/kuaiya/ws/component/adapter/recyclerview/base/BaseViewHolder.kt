package com.brivanix.kuaiya.ws.component.adapter.recyclerview.base

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * ViewHolder base class with bindData method.
 */
open class BaseViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Default does nothing; subclasses override it to fill views for position.
     */
    open fun bindData(position: Int, t: T) {}
}
