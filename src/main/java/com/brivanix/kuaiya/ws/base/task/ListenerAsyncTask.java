/*
 * Base AsyncTask whose onPostExecute forwards the result to the abstract onResult, but only when
 * the constructor got a non-null listener.
 */
package com.brivanix.kuaiya.ws.base.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that hands its result to a listener. Without a listener the result is dropped.
 */
public abstract class ListenerAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final Object listener;

    public ListenerAsyncTask(Object listener) {
        // Held strongly for the task's lifetime; getListener returns it as Object, so users cast
        // it to the type they need.
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }

    @Override
    protected void onPostExecute(R result) {
        // Only the constructor's argument is tested; a cancelled task never reaches this method,
        // because AsyncTask calls onCancelled instead.
        if (listener != null) {
            onResult(result);
        }
    }

    /** Runs on the main thread with the result of doInBackground. */
    protected abstract void onResult(R result);
}
