/*
 * call hands back its result directly and may throw any exception, including checked ones.
 */
package com.zendesk.api2.task;

/**
 * A unit of work run by a ZendeskTask; it may check the signal to stop early.
 */
public interface Task<T> {
    T call(CancellationSignal cancellationSignal) throws Exception;
}
