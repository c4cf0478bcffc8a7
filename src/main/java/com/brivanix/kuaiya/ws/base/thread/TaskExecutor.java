/*
 * Lazily built singleton around one fixed-size ThreadPoolExecutor. execute and every executor
 * getter hand work to that same pool, so callers of different getters share its threads and its
 * queue.
 */
package com.brivanix.kuaiya.ws.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool. Every executor getter returns this one pool; idle threads
 * end after 30 seconds.
 */
public class TaskExecutor {

    private static class Holder {
        /**
         * The holder class is initialised on the first getInstance, so the pool is built once and
         * only when first needed, without locking.
         */
        static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    private final ThreadPoolExecutor pool;

    private TaskExecutor() {
        // Clamped to 2..4: 8 cores give min(7, 4) = 4, while 2 cores give min(1, 4) = 1, raised to
        // 2.
        int threads = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
        // Core and maximum sizes match and the queue is unbounded, so the pool never grows past
        // that count; extra tasks wait in order.
        pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // Numbers count up for the pool's whole life, so a thread started after an idle
                // timeout gets a new name.
                return new Thread(runnable, "TaskExecutor-" + count.incrementAndGet());
            }
        });
        // Without this the 30-second limit would not apply to core threads, which here are all the
        // threads.
        pool.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public Executor getExecutor() {
        return pool;
    }

    public Executor getThreadPool() {
        return pool;
    }

    public Executor getBackgroundExecutor() {
        return pool;
    }

    public Executor getIoExecutor() {
        return pool;
    }

    public Executor getMessageExecutor() {
        return pool;
    }
}
