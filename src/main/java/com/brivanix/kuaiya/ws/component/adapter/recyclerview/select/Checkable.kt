/*
 * Unlike Selectable, the checked state here depends on the item alone, not on its position.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.select

/**
 * What a checkable row asks its adapter: whether check marks show at all, and whether item is
 * checked.
 */
interface Checkable<in T> {
    fun isSelectionEnabled(): Boolean

    fun isSelected(item: T): Boolean
}
