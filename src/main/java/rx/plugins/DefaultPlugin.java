/*
 * Supplies the default hooks as one shared instance: no scheduler override, and an onSchedule that
 * returns each action unchanged.
 */
package rx.plugins;

import rx.functions.Action0;

import rx.Scheduler;

public class DefaultPlugin {
    public static DefaultPlugin getInstance() {
        return instance;
    }

    private final static DefaultPlugin instance = new DefaultPlugin();

    // null means the default main-thread scheduler is used
    public Scheduler getScheduler() {
        return null;
    }

    public Action0 onSchedule(Action0 action) {
        return action;
    }
}
