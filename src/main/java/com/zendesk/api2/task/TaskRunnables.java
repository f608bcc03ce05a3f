/*
 * Builds the runnables that deliver a task's outcome to a ZendeskCallback: one calls onSuccess
 * with the data, the other calls onError with an ErrorResponse. Each checks its cancellation
 * signal when it runs, not when it is built. Cancelling after a runnable is posted to an executor
 * but before it executes therefore suppresses the callback.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public final class TaskRunnables {

    private TaskRunnables() {
    }

    /**
     * The callback type is a wildcard because an error carries no value of the task's type.
     */
    public static Runnable errorCallback(
            ZendeskCallback<?> callback,
            CancellationSignal signal,
            ErrorResponse errorResponse
    ) {
        return new RunnableCallbackFailed(callback, signal, errorResponse);
    }

    public static <T> Runnable successCallback(
            ZendeskCallback<T> callback,
            CancellationSignal signal,
            T data
    ) {
        return new RunnableCallbackSuccess<>(callback, signal, data);
    }

    static class RunnableCallbackSuccess<T> implements Runnable {
        final ZendeskCallback<T> zendeskCallback;
        final T data;
        final CancellationSignal cancellationSignal;

        RunnableCallbackSuccess(
                ZendeskCallback<T> zendeskCallback,
                CancellationSignal cancellationSignal,
                T data
        ) {
            this.zendeskCallback = zendeskCallback;
            this.data = data;
            this.cancellationSignal = cancellationSignal;
        }

        @Override
        public void run() {
            // The check happens at run time on the callback executor. The signal and the callback
            // must not be null, since both are dereferenced here.
            if (cancellationSignal.isCancelled()) {
                return;
            }
            zendeskCallback.onSuccess(data);
        }
    }

    static class RunnableCallbackFailed implements Runnable {
        final ZendeskCallback<?> zendeskCallback;
        final CancellationSignal cancellationSignal;
        final ErrorResponse errorResponse;

        RunnableCallbackFailed(
                ZendeskCallback<?> zendeskCallback,
                CancellationSignal cancellationSignal,
                ErrorResponse errorResponse
        ) {
            this.zendeskCallback = zendeskCallback;
            this.cancellationSignal = cancellationSignal;
            this.errorResponse = errorResponse;
        }

        @Override
        public void run() {
            // This is the same late cancellation check as the success path, so a task cancelled in
            // time never reports its error.
            if (cancellationSignal.isCancelled()) {
                return;
            }
            zendeskCallback.onError(errorResponse);
        }
    }

}
