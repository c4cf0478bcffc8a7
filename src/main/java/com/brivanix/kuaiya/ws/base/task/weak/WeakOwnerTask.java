/*
 * Handler, on the main looper unless another is given, that coalesces refresh requests into one
 * delayed onRefresh call and checks the weakly held owner only when that call fires.
 */
package com.brivanix.kuaiya.ws.base.task.weak;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A delayed refresh that holds its owner weakly. {@link #refresh()} runs {@link #onRefresh()}
 * once after the delay; calls made while one is pending join it. Nothing runs once the owner has
 * been collected.
 */
public abstract class WeakOwnerTask<O> extends Handler {

    /** Negative, so it never meets the codes (0 and up) that subclasses send themselves. */
    private static final int MSG_REFRESH = -1;

    private final WeakReference<O> ownerRef;
    private final int delayMillis;

    /** Runs on the main thread. */
    public WeakOwnerTask(O owner, int delayMillis) {
        this(owner, delayMillis, Looper.getMainLooper());
    }

    public WeakOwnerTask(O owner, int delayMillis, Looper looper) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
        this.delayMillis = delayMillis;
    }

    /** Null once the owner has been collected. */
    public O getOwner() {
        return ownerRef.get();
    }

    public void refresh() {
        // Example: with a 500 ms delay, calls at 0 and 200 ms leave one pending message, so
        // onRefresh runs once at about 500 ms, not again at 700 ms.
        if (!hasMessages(MSG_REFRESH)) {
            // Handler treats a negative delay as zero.
            sendEmptyMessageDelayed(MSG_REFRESH, delayMillis);
        }
    }

    /** Drops the pending refresh and everything else posted to this handler. */
    public void cancel() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored here; a refresh whose owner has gone is consumed and
        // dropped, so a later refresh can schedule a new one.
        if (msg.what == MSG_REFRESH && getOwner() != null) {
            onRefresh();
        }
    }

    protected abstract void onRefresh();
}
