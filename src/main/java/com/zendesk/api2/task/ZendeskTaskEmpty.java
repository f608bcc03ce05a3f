/*
 * A task that does nothing: enqueue never invokes the callback and execute returns null. get
 * shares one raw-typed instance and casts it to any element type.
 */
package com.zendesk.api2.task;

import com.zendesk.service.ZendeskCallback;

final class ZendeskTaskEmpty<T> extends ZendeskTask<T> {

    private static final ZendeskTask INSTANCE = new ZendeskTaskEmpty();

    private ZendeskTaskEmpty() {
    }

    @Override
    public void internalEnqueue(CancellationSignal cancellationSignal, ZendeskCallback<T> zendeskCallback) {
        // no op
    }

    @Override
    public T internalExecute(CancellationSignal cancellationSignal) throws Exception {
        return null;
    }

    static <T> ZendeskTask<T> get() {
        return INSTANCE;
    }
}
