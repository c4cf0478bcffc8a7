/*
 * Drives WeakOwnerTask on Robolectric's paused main looper and moves its clock by hand, so each
 * assertion sees exactly which delayed refreshes have fired. Each test builds a CountingTask,
 * calls refresh or cancel, advances time and then reads the run count. The shared owner field
 * keeps the weakly held owner reachable, while passing null covers the case with no owner.
 */
package com.brivanix.kuaiya.ws.base.task.weak;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app's delayed refreshes rest on: one run after the delay, cancel drops it, and no
 * run without an owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeakOwnerTaskTest {

    /** Counts its runs. */
    static class CountingTask extends WeakOwnerTask<Object> {
        /**
         * Incremented only in onRefresh, so it counts the refreshes that actually ran, not the
         * requests.
         */
        int runs;

        CountingTask(Object owner, int delayMillis) {
            super(owner, delayMillis);
        }

        @Override
        protected void onRefresh() {
            runs++;
        }
    }

    /** A field, so the owner stays reachable for the whole test. */
    private final Object owner = new Object();

    /**
     * Runs every main-looper message due within the next millis and moves the fake clock forward
     * by that much; nothing posted with a delay runs until this is called.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Refreshes requested while one is pending join it; a later refresh runs again. */
    @Test
    public void refreshRunsOnceAfterTheDelay() {
        CountingTask task = new CountingTask(owner, 500);
        task.refresh();
        task.refresh();

        // At 499 ms the pending run is not yet due, and one more millisecond makes it fire once,
        // so the two refresh calls above produced one run rather than two.
        advance(499);
        assertEquals(0, task.runs);
        advance(1);
        assertEquals(1, task.runs);
        advance(5000);
        assertEquals(1, task.runs);

        task.refresh();
        advance(500);
        assertEquals(2, task.runs);
    }

    @Test
    public void cancelDropsThePendingRefresh() {
        CountingTask task = new CountingTask(owner, 500);
        task.refresh();
        advance(200);
        // Cancelled at 200 ms, well inside the 500 ms delay, so the 5 s advance that follows shows
        // that the dropped run never comes back.
        task.cancel();

        advance(5000);
        assertEquals(0, task.runs);
    }

    /** Without an owner (never given, or collected) the refresh is skipped. */
    @Test
    public void missingOwnerSkipsTheRefresh() {
        CountingTask task = new CountingTask(null, 100);
        task.refresh();

        advance(1000);
        assertEquals(0, task.runs);
    }
}
