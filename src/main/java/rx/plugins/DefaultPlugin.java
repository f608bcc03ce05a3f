package rx.plugins;

import n4.a_2;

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

    /**
     * Identity hook: actions reach the scheduler unchanged.
     */
    public a_2 onSchedule(a_2 action) {
        return action;
    }
}
