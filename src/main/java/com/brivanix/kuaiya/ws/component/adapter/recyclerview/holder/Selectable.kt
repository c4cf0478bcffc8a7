/*
 * Single-select counterpart of Checkable, asked by position as well as by data.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder

/**
 * Tells a single-select row whether data at pos is the selected one.
 */
interface Selectable<T> {
    fun isSelected(pos: Int, data: T): Boolean
}
