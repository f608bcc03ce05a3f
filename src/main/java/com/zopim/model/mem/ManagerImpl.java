package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.mem.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import app.support.Logger;
import app.support.LoggerFactory;

/**
 * Base for the in-memory managers: holds the reset flag and the helpers that run listener
 * callbacks on a Dispatcher and block the parsing thread until they finish.
 */
public abstract class ManagerImpl extends Parser {

    private static final Logger LOG = LoggerFactory.getLogger(ManagerImpl.class);

    /* Indicates that the state should be reset upon the receipt of a new update. */
    protected boolean mResetDue;

    static class DispatchLock {
        /**
         * Volatile so the polling thread sees the write made on the dispatcher thread.
         */
        volatile boolean mWaiting = true;
    }

    /**
    * Dispatches a series of calls. Used in conjunction with a Executor to
    * ensure that manager operations are ordered.
    *
    * @param callbacks The callbacks to dispatch to.
    * @param value The argument to pass.
    * @param <T> The type implied.
    */
    static class CallbackRunner<T> {

        private List<Callback<T>> mCallbacks;
        private T mParam;

        CallbackRunner(List<Callback<T>> callbacks, T value) {
            mCallbacks = callbacks;
            mParam = value;
        }

        void run() {
            if (mCallbacks != null) {
                // Iterates over a snapshot, so a callback that adds or removes listeners does not
                // disturb this loop.
                for (Callback<T> callback : new ArrayList<Callback<T>>(mCallbacks)) {
                    if (callback == null) {
                        LOG.warn("WARNING: null callbacks should not be present!");
                        continue;
                    }
                    try {
                        // Any Throwable from one callback is logged and swallowed so the remaining
                        // callbacks still run.
                        callback.response(mParam);
                    } catch (Throwable t) {
                        LOG.debugThrowable(t, "Error during callback.");
                    }
                }
            }
        }
    }

    protected final void dispatchCompleted(DispatchLock lock) {
        lock.mWaiting = false;
    }

    /**
     * Notifies the manager to reset its state and prepare for a fresh set of
     * updates from the server.
     */
    public final void reset() {
        // Only sets a flag; the state is dropped by the next clear() a subclass runs.
        mResetDue = true;
    }

    /**
     * Waits for a dispatch task to complete.
     *
     * @param lock The dispatch lock to wait for.
     */
    protected void waitForDispatch(DispatchLock lock) {
        try {
            // Polls every 5 ms; if the dispatched task never calls dispatchCompleted, this loops
            // forever.
            while (lock.mWaiting) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, so the caller may return before the dispatch has
            // finished.
            LOG.errorThrowable(e, "Exception waiting for completion.");
        }
    }

}
