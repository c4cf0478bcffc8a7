/*
 * Base AsyncTask for list adapters. Subclasses read adapter when their work ends and get null once
 * the adapter is gone; deref does the same for weak references of their own.
 */
package com.brivanix.kuaiya.ws.base.task

import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * An AsyncTask for a list adapter; the adapter is held weakly, so a pending task does not keep it
 * alive.
 */
abstract class AdapterTask<P, Pr, R>(adapter: RecyclerView.Adapter<*>) : AsyncTask<P, Pr, R>() {

    private val adapterRef = WeakReference<RecyclerView.Adapter<*>>(adapter)

    /** Null once the adapter has been collected. */
    val adapter: RecyclerView.Adapter<*>?
        get() = adapterRef.get()

    protected fun <T> deref(ref: WeakReference<T>): T? = ref.get()
}
