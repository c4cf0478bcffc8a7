/*
 * Serializes background work on a single HandlerThread that starts when getInstance is first
 * called and is never quit here.
 */
package com.brivanix.kuaiya.ws.base.executor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread that runs its tasks one after another, in the order they are queued.
 */
public class TaskRunner {

    /**
     * Holder class initialization creates the runner lazily and once, even with concurrent first
     * calls.
     */
    private static class Holder {
        static final TaskRunner INSTANCE = new TaskRunner();
    }

    private final Handler handler;

    private TaskRunner() {
        HandlerThread thread = new HandlerThread("TaskRunner");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TaskRunner getInstance() {
        return Holder.INSTANCE;
    }

    /** Queues the task behind the ones already waiting. */
    public void execute(Runnable task) {
        handler.post(task);
    }

    /** Puts the task ahead of the ones still waiting; it runs once the current task ends. */
    public void executeNow(Runnable task) {
        // Two executeNow calls run in reverse order, the later one first.
        handler.postAtFrontOfQueue(task);
    }
}
