package io.rollout.okhttp3;

import okhttp3.RealCall;
import okhttp3.internal.Util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs async calls while a global limit and a per-host limit both hold, and keeps the rest in a
 * ready queue until a finishing async call frees room. The queues are guarded by this object's
 * monitor.
 */
public final class Dispatcher {

    /**
     * The maximum number of requests to execute concurrently. Above this requests queue in memory,
     * waiting for the running calls to complete.
     */
    private int maxRequests = 64;

    /**
     * The maximum number of requests for each host to execute concurrently. This limit is
     * independent
     * of the maximum requests.
     */
    private int maxRequestsPerHost = 5;

    /**
     * Ready async calls in the order they'll be run.
     */
    private final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

    /**
     * Running asynchronous calls.
     */
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    /**
     * Running synchronous calls.
     */
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();

    /**
     * The {@link ExecutorService} that runs calls. If null, a executor is created on demand.
     */
    private ExecutorService executor;

    /**
     * Callback invoked each time the dispatcher becomes idle (when the number of
     * running calls returns to zero).
     */
    private Runnable idleCallback;

    public Dispatcher() {
    }

    public synchronized ExecutorService executorService() {
        if (executor == null) {
            // With no core threads and a SynchronousQueue, every submitted call gets a thread at
            // once, either an idle one or a new one. Idle threads exit after 60 seconds.
            // Concurrency is bounded by maxRequests, not by the pool.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
        }
        return executor;
    }

    public final synchronized void enqueue(RealCall.AsyncCall call) {
        // Sync calls are not counted against either limit. A call that fails either check starts
        // only later, from promoteCalls.
        if (runningAsyncCalls.size() < maxRequests && runningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    public final synchronized void executed(RealCall call) {
        runningSyncCalls.add(call);
    }

    public final void finished(RealCall.AsyncCall call) {
        finish(runningAsyncCalls, call, true);
    }

    public final void finished(RealCall call) {
        finish(runningSyncCalls, call, false);
    }

    /**
     * The idle callback is read under the lock but run after releasing it, so the callback can
     * call back into the dispatcher. Only async completions promote queued calls.
     */
    private <T> void finish(Deque<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            if (!calls.remove(call)) {
                // A call that was never registered, or is finished twice, fails here.
                throw new AssertionError("Call wasn't in-flight!");
            }
            if (promoteCalls) {
                promoteCalls();
            }
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }

        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests) return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

        // Scans the whole ready queue in order. A call whose host is at its limit keeps its place,
        // so later calls to other hosts can start before it.
        for (Iterator<RealCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RealCall.AsyncCall call = i.next();

            if (runningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                executorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests) return; // Reached max capacity.
        }
    }

    /**
     * Counts running async calls with an equal host string. Cost grows linearly with the number of
     * running calls.
     */
    private int runningCallsForHost(RealCall.AsyncCall call) {
        int result = 0;
        for (RealCall.AsyncCall c : runningAsyncCalls) {
            if (c.host().equals(call.host())) result++;
        }
        return result;
    }

    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }
}
