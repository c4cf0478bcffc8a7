/*
 * Receives a long click on a row.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener

import android.view.View

interface OnItemLongClickListener<in T> {
    fun onItemLongClick(view: View, position: Int, item: T)
}
