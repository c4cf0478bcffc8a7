/*
 * Tap callback. With the contravariant T, one listener for a supertype serves adapters of any
 * subtype.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener

import android.view.View

/**
 * Called on a tap with the tapped view and the item bound at position.
 */
interface OnItemClickListener<in T> {
    fun onItemClick(view: View, position: Int, item: T)
}
