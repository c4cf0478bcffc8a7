/*
 * Base AsyncTask that keeps only a weak reference to its owner. onPostExecute checks the owner
 * once and skips onResult when it is gone; subclasses fetch the owner again through getReference,
 * or use getReferent for weak references of their own.
 */
package com.brivanix.kuaiya.ws.base.task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its owner weakly. The result reaches {@link #onResult(Object)} only
 * while the owner is still there.
 */
public abstract class WeakAsyncTask<O, P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final WeakReference<O> reference;

    public WeakAsyncTask(O owner) {
        reference = new WeakReference<>(owner);
    }

    /** Null once the owner has been collected. */
    public O getReference() {
        return reference.get();
    }

    /** Static, so subclasses that extend this class raw still get the referent's own type. */
    protected static <X> X getReferent(WeakReference<X> ref) {
        return ref.get();
    }

    @Override
    protected void onPostExecute(R result) {
        // A cancelled task never reaches this method, since AsyncTask calls onCancelled instead.
        // onResult receives no owner, so its own fetch is a second, separate read of the
        // reference.
        if (getReference() != null) {
            onResult(result);
        }
    }

    /** Runs on the main thread with the result of doInBackground. */
    protected abstract void onResult(R result);
}
