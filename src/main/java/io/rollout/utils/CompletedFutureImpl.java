/*
 * Wraps a value that is already available in the Future interface, so code that expects an
 * asynchronous result gets it at once.
 */
package io.rollout.utils;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is already done with the given value.
 */
public class CompletedFutureImpl<T> implements Future<T> {
    private final T value;

    public CompletedFutureImpl(T value) {
        this.value = value;
    }

    /**
     * Nothing is running, so cancellation always fails and isCancelled stays false.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * The timeout is ignored; the value is returned at once, and no TimeoutException or
     * InterruptedException can occur.
     */
    @Override
    public T get(long timeout, TimeUnit unit) {
        return value;
    }
}
