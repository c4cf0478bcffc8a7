/*
 * Declares a callback interface whose only method, refresh, takes no arguments and returns
 * nothing.
 */
package com.brivanix.kuaiya.web.ui.link

interface LinkCallback {
    fun refresh()
}
