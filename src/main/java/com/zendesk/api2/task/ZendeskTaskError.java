/*
 * A task that always fails with a stored Throwable. enqueue posts an error callback to the
 * callback executor, and execute throws.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.service.ZendeskException;

final class ZendeskTaskError<T> extends ZendeskTask<T> {

    private final Throwable error;

    ZendeskTaskError(Throwable error) {
        this.error = error;
    }

    @Override
    public void internalEnqueue(CancellationSignal cancellationSignal, ZendeskCallback<T> zendeskCallback) {
        // There is no work to run, so nothing goes through the background executor. The signal is
        // checked in enqueue and again when the error runnable runs.
        ZendeskTask.executors().callback().execute(TaskRunnables.errorCallback(
                zendeskCallback,
                cancellationSignal,
                ErrorResponseAdapter.fromException(error)
        ));
    }

    @Override
    public T internalExecute(CancellationSignal cancellationSignal) throws ZendeskException {
        // An existing ZendeskException is rethrown as it is, not wrapped a second time.
        if(error instanceof ZendeskException) {
            throw (ZendeskException)error;
        }
        throw new ZendeskException(error);
    }
}
