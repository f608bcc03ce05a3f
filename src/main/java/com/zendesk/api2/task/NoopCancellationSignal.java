package com.zendesk.api2.task;

/**
 * The signal of tasks run without one: it is never cancelled and keeps no listeners.
 */
final class NoopCancellationSignal extends CancellationSignal {

    /**
     * A single instance serves every caller because it holds no state.
     */
    static final NoopCancellationSignal INSTANCE = new NoopCancellationSignal();

    private NoopCancellationSignal() {
    }

    @Override
    public boolean addOnCancel(Runnable runnable) {
        return false;
    }

    @Override
    public boolean removeOnCancel(Runnable runnable) {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
