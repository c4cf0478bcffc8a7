/*
 * Holds one process-wide context for the request handlers. init stores the application context, or
 * the given context when that is null, and release clears it; the setter is private, so only these
 * two change it.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.helper

import android.content.Context

/**
 * Shared state of the SDK's web-request layer: the application context the request handlers
 * work with. WebRequestClient.init sets it up before a link or a send; WebShareSdk.stop releases
 * it.
 */
object WebRequestHelper {

    /** The application context, null before init and after release. */
    @Volatile
    var context: Context? = null
        private set

    /** Keeps the application context (never an Activity). Calling it again is harmless. */
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun release() {
        context = null
    }
}
