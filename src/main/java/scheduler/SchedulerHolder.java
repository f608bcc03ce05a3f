/*
 * Lazily creates one process-wide holder of the IO, computation and new-thread schedulers. It
 * hands them out through RxJavaHooks, so registered hooks can still replace them on each call.
 * Creation races are settled by compare-and-set on a static reference. A thread that loses the
 * race shuts down the schedulers it built, so only one holder's schedulers stay installed.
 */
package scheduler;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;

import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaSchedulersHook;

import rx.internal.schedulers.SchedulerLifecycle;

final public class SchedulerHolder {
    private final Scheduler ioScheduler;
    private final Scheduler computationScheduler;
    private final Scheduler newThreadScheduler;

    private static final AtomicReference<SchedulerHolder> instance = new AtomicReference<>();

    public static Scheduler getIoScheduler() {
        // The hook receives the stored scheduler on every call, so a hook installed later still
        // takes effect.
        return RxJavaHooks.onIOScheduler(getInstance().ioScheduler);
    }

    // Schedulers supplied by the hook take precedence over the defaults.
   private SchedulerHolder() {
        RxJavaSchedulersHook schedulerPlugin = RxJavaPlugins.getInstance().getSchedulersHook();
        Scheduler defaultIoScheduler = schedulerPlugin.getIOScheduler();
        if (defaultIoScheduler != null) {
            ioScheduler = defaultIoScheduler;
        } else {
            ioScheduler = RxJavaSchedulersHook.createIoScheduler();
        }
        Scheduler computationScheduler = schedulerPlugin.getComputationScheduler();
        if (computationScheduler != null) {
            this.computationScheduler = computationScheduler;
        } else {
            this.computationScheduler = RxJavaSchedulersHook.createComputationScheduler();
        }
        Scheduler newThreadScheduler = schedulerPlugin.getNewThreadScheduler();
        if (newThreadScheduler != null) {
            this.newThreadScheduler = newThreadScheduler;
        } else {
            this.newThreadScheduler = RxJavaSchedulersHook.createNewThreadScheduler();
        }
    }

    private static SchedulerHolder getInstance() {
        // The loop retries until a holder is either read or installed. Trace: threads A and B both
        // read null and both build a holder. A's compareAndSet succeeds and A returns its holder.
        // B's fails, B shuts down its own schedulers, loops, reads A's holder and returns it.
        AtomicReference<SchedulerHolder> updatedHolder = instance;

        while (true) {
            SchedulerHolder holder = updatedHolder.get();

            if (holder != null) {
                return holder;
            }

            holder = new SchedulerHolder();

            if (updatedHolder.compareAndSet(null, holder)) {
                return holder;
            } else {
                // Another thread set the instance first; release what this one created.
                holder.shutdownSchedulers();
            }
        }
    }

    public static Scheduler getComputationScheduler() {
        return RxJavaHooks.onComputationScheduler(getInstance().computationScheduler);
    }

    /**
     * Only schedulers implementing SchedulerLifecycle are stopped; others are left running. The
     * method is synchronized on the holder, so concurrent shutdown calls do not interleave.
     */
    synchronized void shutdownSchedulers() {
        if (this.ioScheduler instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) this.ioScheduler).shutdown();
        }

        if (this.computationScheduler instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) this.computationScheduler).shutdown();
        }

        if (this.newThreadScheduler instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) this.newThreadScheduler).shutdown();
        }
    }
}
