/*
 * The base for deferred units of work that run either synchronously with execute or asynchronously
 * with enqueue. Both paths check a cancellation signal before calling the subclass's internal
 * method. The static factories return variants for a computation, a fixed value, a fixed error, or
 * nothing. Subclasses get their executors through executors(), which setExecutors can replace for
 * all tasks.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public abstract class ZendeskTask<T> {

    private static TaskExecutors EXECUTORS;
    /**
     * A shared callback that ignores both outcomes, used by the no-argument enqueue.
     */
    private final static ZendeskCallback NOOP_CALLBACK = new ZendeskCallback() {
        @Override
        public void onError(ErrorResponse error) {
        }

        @Override
        public void onSuccess(Object o) {
        }
    };

    public final void enqueue(
            CancellationSignal cancellationSignal,
            ZendeskCallback<T> zendeskCallback
    ) {
        // If the signal is already cancelled, nothing is scheduled and the callback is never
        // called.
        if (cancellationSignal.isCancelled()) {
            return;
        }
        internalEnqueue(cancellationSignal, zendeskCallback);
    }

    protected abstract void internalEnqueue(
            CancellationSignal cancellationSignal,
            ZendeskCallback<T> zendeskCallback
    );

    protected abstract T internalExecute(CancellationSignal cancellationSignal) throws Exception;

    public final T execute() throws Exception {
        return execute(NoopCancellationSignal.INSTANCE);
    }

    public final T execute(CancellationSignal cancellationSignal)
            throws Exception {
        if (cancellationSignal.isCancelled()) {
            // Returns null for a cancelled signal, so a null result does not by itself mean the
            // task produced null.
            return null;
        }
        return internalExecute(cancellationSignal);
    }

    public final void enqueue(ZendeskCallback<T> zendeskCallback) {
        enqueue(NoopCancellationSignal.INSTANCE, zendeskCallback);
    }

    public final void enqueue() {
        enqueue(NoopCancellationSignal.INSTANCE, NOOP_CALLBACK);
    }

    static TaskExecutors executors() {
        // The field is read into a local once, so a concurrent setExecutors(null) between the
        // check and the return cannot make this method return null.
        TaskExecutors taskExecutors = EXECUTORS;
        if (taskExecutors != null) {
            return taskExecutors;
        } else {
            return DefaultTaskExecutors.get();
        }
    }

    /**
     * The setting applies to all tasks; passing null restores DefaultTaskExecutors.
     */
    public static void setExecutors(TaskExecutors taskExecutors) {
        EXECUTORS = taskExecutors;
    }

    public static <T> ZendeskTask<T> error(final Throwable throwable) {
        return new ZendeskTaskError<>(throwable);
    }

    public static <T> ZendeskTask<T> from(final Task<T> task) {
        return new ZendeskTaskCallable<>(task);
    }

    public static <T> ZendeskTask<T> just(final T data) {
        return new ZendeskTaskJust<>(data);
    }

    public static <T> ZendeskTask<T> empty() {
        return ZendeskTaskEmpty.get();
    }
}
