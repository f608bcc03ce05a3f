/*
 * A task that always yields the value it was given at construction. enqueue posts that value to
 * the callback executor as a success, and execute returns it directly on the calling thread.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ZendeskCallback;

final class ZendeskTaskJust<T> extends ZendeskTask<T> {

    private final T data;

    ZendeskTaskJust(T data) {
        this.data = data;
    }

    @Override
    public void internalEnqueue(CancellationSignal cancellationSignal, ZendeskCallback<T> zendeskCallback) {
        // The value is already known, so the background executor is skipped; the callback still
        // runs on the callback executor.
        ZendeskTask.executors().callback().execute(TaskRunnables.successCallback(
                zendeskCallback,
                cancellationSignal,
                data
        ));
    }

    @Override
    public T internalExecute(CancellationSignal cancellationSignal) throws Exception {
        return data;
    }

}
