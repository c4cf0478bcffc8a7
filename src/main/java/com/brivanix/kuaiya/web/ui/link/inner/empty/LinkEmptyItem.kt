/*
 * Implementations provide connect, with a flag for automatic use, plus resource ids as Ints for
 * the title, icon, description and button.
 */
package com.brivanix.kuaiya.web.ui.link.inner.empty

import com.brivanix.kuaiya.ws.component.activity.BaseActivity

/**
 * One network type on the empty link page: its texts and icon (resource ids) and the action that
 * turns the network on.
 */
interface LinkEmptyItem {
    fun connect(activity: BaseActivity, auto: Boolean)

    fun getTitle(): Int

    fun getIcon(): Int

    fun getDescription(): Int

    fun getActionText(): Int
}
