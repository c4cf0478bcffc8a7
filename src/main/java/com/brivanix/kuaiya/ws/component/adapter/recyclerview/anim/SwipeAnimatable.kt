/*
 * Rows query this flag; the type parameter T is used by no method.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.anim

/**
 * True while rows slide their action view in (for example in multi-select mode).
 */
interface SwipeAnimatable<in T> {
    fun isSwipeEnabled(): Boolean
}
