/*
 * Provides one process-wide Scheduler for the main thread. It uses the plugin's scheduler when one
 * is returned, otherwise a HandlerScheduler on the main looper.
 */
package scheduler.android;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import rx.plugins.Plugins;

import rx.Scheduler;

public final class MainThreadScheduler {
    private static final AtomicReference<MainThreadScheduler> INSTANCE_REF = new AtomicReference<MainThreadScheduler>();
    private final Scheduler scheduler;

    private MainThreadScheduler() {
        Scheduler scheduler = Plugins.getInstance().getPlugin().getScheduler();
        if (scheduler != null) {
            this.scheduler = scheduler;
        }
        else {
            this.scheduler = new HandlerScheduler(Looper.getMainLooper());
        }
    }

    private static MainThreadScheduler getInstance() {
        MainThreadScheduler mainThreadScheduler;
        // Lock-free lazy setup: racing threads may each build an instance, but only the first
        // compareAndSet wins. The others loop, read the winner and return it.
        do {

            mainThreadScheduler = MainThreadScheduler.INSTANCE_REF.get();
            if (mainThreadScheduler != null) {
                break;
            }

            mainThreadScheduler = new MainThreadScheduler();
        } while (!MainThreadScheduler.INSTANCE_REF.compareAndSet(null, mainThreadScheduler));

        return mainThreadScheduler;
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }
}
