/*
 * A cancellation signal backed by an atomic flag and a set of listeners. cancel runs the listeners
 * on the calling thread while holding the listener lock.
 */
package com.zendesk.api2.task;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

final class DefaultCancellationSignal extends CancellationSignal {

    private final Set<Runnable> onCancelListeners = new HashSet<>();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public boolean addOnCancel(Runnable runnable) {
        // Once the signal is cancelled, a new listener is rejected with false rather than run at
        // once.
        if (cancelled.get()) {
            return false;
        }
        synchronized (onCancelListeners) {
            // Returns false for a listener that is already registered, since the set keeps only
            // one copy.
            return onCancelListeners.add(runnable);
        }
    }

    @Override
    public void cancel() {
        if (cancelled.get()) {
            // Once the flag is set, later cancel calls return here without running the listeners
            // again.
            return;
        }
        cancelled.set(true);
        synchronized (onCancelListeners) {
            // Listeners run in the set's iteration order, which is unspecified, and they stay
            // registered afterwards.
            for (Runnable runnable : onCancelListeners) {
                runnable.run();
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public boolean removeOnCancel(Runnable runnable) {
        synchronized (onCancelListeners) {
            return onCancelListeners.remove(runnable);
        }
    }
}
