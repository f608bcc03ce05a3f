/*
 * Supplies the default pair of executors for tasks: a bounded thread pool for background work, and
 * the executor from CallbackExecutorService.get for delivering callbacks. Both are created once,
 * when the enum class is initialised, and every caller shares them.
 */
package com.zendesk.api2.task;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public enum DefaultTaskExecutors implements TaskExecutors {
    INSTANCE;

    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is clamped to 2 to 4 threads. With 8 CPUs, min(7, 4) gives 4; with 2 CPUs,
     * min(1, 4) gives 1, which is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this is 17. Because the queue below is bounded, threads beyond the core size
     * start only once 128 tasks are waiting.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            Thread result = new Thread(runnable, String.format(Locale.ENGLISH, "ZendeskTask-%d", threadCount.getAndIncrement()));
            // Each new thread gets a priority two below the one it inherits from the creating
            // thread.
            result.setPriority(result.getPriority() - 2);
            return result;
        }
    };
    /**
     * ThreadPoolExecutor's default handler makes execute throw RejectedExecutionException when
     * this queue is full and the pool is at its maximum size.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);

    private static final ExecutorService MAIN_THREAD_EXECUTOR_SERVICE = CallbackExecutorService.get();
    private static final ExecutorService BACKGROUND_EXECUTOR_SERVICE;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                POOL_WORK_QUEUE,
                THREAD_FACTORY
        );
        // Idle core threads also exit after 30 seconds, so the pool can shrink to zero threads
        // when unused.
        executor.allowCoreThreadTimeOut(true);
        BACKGROUND_EXECUTOR_SERVICE = executor;
    }

    public static TaskExecutors get() {
        return INSTANCE;
    }

    @Override
    public ExecutorService background() {
        return BACKGROUND_EXECUTOR_SERVICE;
    }

    @Override
    public ExecutorService callback() {
        return MAIN_THREAD_EXECUTOR_SERVICE;
    }

}
