/*
 * Adapts the main-thread Handler to ExecutorService, so one executor type can serve both
 * background and callback work. The submit and invoke methods inherited from
 * AbstractExecutorService all end in execute, which posts to the main looper.
 */
package com.zendesk.api2.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Executor that runs callbacks on the Android main thread. It can't be shut down: the main thread
 * lives as long as the app.
 */
final class CallbackExecutorService extends AbstractExecutorService {

    private static final CallbackExecutorService INSTANCE = new CallbackExecutorService();

    /**
     * Bound to the main looper whichever thread loads the class.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallbackExecutorService() {
    }

    static ExecutorService get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        // Posts even when already on the main thread, so a callback never runs inside the caller's
        // stack. The false that post returns while the looper is quitting is ignored.
        handler.post(command);
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException("The main thread executor can't be shut down");
    }

    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException("The main thread executor can't be shut down");
    }

    @Override
    public boolean isShutdown() {
        // Always false, matching shutdown's refusal; awaitTermination likewise returns false at
        // once instead of waiting.
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }
}
