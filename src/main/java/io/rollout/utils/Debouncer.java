/*
 * Schedules the action on the given executor at most once per interval window. The first call
 * opens a window and schedules the run for its end, and calls inside the window are absorbed.
 */
package io.rollout.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Collapses a burst of calls into one run of the action, made once the interval has passed after
 * the first call of the burst.
 */
public class Debouncer {
    private final long intervalMillis;
    private final Runnable action;
    private final ScheduledExecutorService executor;
    private long pendingUntil = 0;

    public Debouncer(long intervalMillis, Runnable action, ScheduledExecutorService executor) {
        this.intervalMillis = intervalMillis;
        this.action = action;
        this.executor = executor;
    }

    /**
     * Synchronized so that two concurrent calls cannot both see an expired window and schedule
     * twice. With an interval of 1000, a call at t=0 schedules a run at 1000, a call at 600 is
     * ignored, and a call at 1000 opens a new window.
     */
    public synchronized void Invoke() {
        long now = System.currentTimeMillis();
        if (now < pendingUntil) {
            // a run is already scheduled and will cover this call
            return;
        }
        pendingUntil = now + intervalMillis;
        executor.schedule(action, intervalMillis, TimeUnit.MILLISECONDS);
    }
}
