/*
 * Base Handler keeping only a weak reference to its owner; messages are delivered on the main
 * looper by default or on the one given.
 */
package com.brivanix.kuaiya.ws.base.thread.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly, so pending messages do not keep the owner alive.
 * Subclasses override handleMessage and check {@link #getOwner()} for null.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    /** Runs on the main thread. */
    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        // Queued messages hold the handler strongly, so the owner must not be; messages still run
        // after the owner is gone, and getOwner returns null then.
        ownerRef = new WeakReference<>(owner);
    }

    /** Null once the owner has been collected. */
    public T getOwner() {
        return ownerRef.get();
    }
}
