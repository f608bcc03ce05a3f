/*
 * Runs a Task either on the calling thread or on the background executor. When the task is
 * enqueued, its result or exception goes to the callback executor as a success or error runnable.
 * The stack trace captured where enqueue was called is put in front of any exception's own trace,
 * so errors point back to the caller.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.service.ZendeskException;

import java.util.Arrays;

final class ZendeskTaskCallable<T> extends ZendeskTask<T> {

    private final Task<T> task;

    ZendeskTaskCallable(Task<T> task) {
        this.task = task;
    }

    @Override
    public void internalEnqueue(
            final CancellationSignal cancellationSignal,
            final ZendeskCallback<T> zendeskCallback
    ) {
        // The trace is captured on the enqueuing thread because the task itself runs on a pool
        // thread, whose trace would not show the caller.
        StackTraceElement[] callerStackTrace = Thread.currentThread().getStackTrace();
        executors().background().execute(new Runnable() {
            public void run() {
                try {
                    if (cancellationSignal.isCancelled()) {
                        return;
                    }
                    T data = task.call(cancellationSignal);
                    // If posting this success runnable throws, the catch below posts an error
                    // callback instead.
                    executors().callback().execute(
                            TaskRunnables.successCallback(zendeskCallback, cancellationSignal, data)
                    );
                } catch (Exception exception) {
                    StackTraceElement[] taskStackTrace = exception.getStackTrace();
                    // The exception is changed in place before it is converted to an
                    // ErrorResponse.
                    exception.setStackTrace(concatStacktrace(callerStackTrace, taskStackTrace));
                    executors().callback().execute(
                            TaskRunnables.errorCallback(
                                    zendeskCallback,
                                    cancellationSignal,
                                    ErrorResponseAdapter.fromException(exception)
                            )
                    );
                }
            }
        });
    }

    @Override
    public T internalExecute(
            CancellationSignal cancellationSignal
    ) throws Exception {
        try {
            return task.call(cancellationSignal);
        } catch (Exception exception) {
            // Every exception is wrapped here, including one that is already a ZendeskException.
            throw new ZendeskException(exception);
        }
    }

    private static StackTraceElement[] concatStacktrace(StackTraceElement[] first, StackTraceElement[] second) {
        // The caller's frames come first. For traces of 3 and 2 elements, the result has 5: the
        // caller's at indices 0 to 2 and the task's at 3 to 4.
        StackTraceElement[] newTrace = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, newTrace, first.length, second.length);
        return newTrace;
    }
}
