/*
 * A single-method callback that a popup calls with the chosen entry's position.
 */
package com.brivanix.kuaiya.ws.component.popupwindow

/**
 * Receives the position of the list entry picked in a popup.
 */
interface OnItemSelectListener {
    fun onItemSelected(position: Int)
}
