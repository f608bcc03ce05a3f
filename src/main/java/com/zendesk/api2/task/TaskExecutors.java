/*
 * Keeps task work off the caller's thread while results land on a chosen executor, such as
 * CallbackExecutorService.
 */
package com.zendesk.api2.task;

import java.util.concurrent.ExecutorService;

/**
 * Where tasks run their work and where they deliver their callbacks.
 */
public interface TaskExecutors {
    ExecutorService background();

    ExecutorService callback();
}
