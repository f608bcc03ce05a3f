/*
 * create returns DefaultCancellationSignal, while NoopCancellationSignal serves tasks run without
 * a signal. Work registers listeners through addOnCancel, and removeOnCancel withdraws them once
 * they are no longer needed.
 */
package com.zendesk.api2.task;

/**
 * Lets a running task be cancelled; the work registers what to do on cancel (such as cancelling
 * its HTTP call).
 */
public abstract class CancellationSignal {

    public static CancellationSignal create() {
        return new DefaultCancellationSignal();
    }

    /**
     * @return false when the listener was not added (for example, already cancelled)
     */
    public abstract boolean addOnCancel(Runnable runnable);

    public abstract boolean removeOnCancel(Runnable runnable);

    public abstract void cancel();

    public abstract boolean isCancelled();
}
