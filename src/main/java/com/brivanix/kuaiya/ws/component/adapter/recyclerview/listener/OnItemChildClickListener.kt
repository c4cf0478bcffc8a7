/*
 * Receives clicks on a child view within a row.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener

import android.view.View

interface OnItemChildClickListener<in T> {
    fun onItemChildClick(groupPosition: Int, v: View, childPosition: Int, item: T)
}
