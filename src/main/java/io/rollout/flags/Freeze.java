/*
 * Each value carries a numeric level so durations can be compared: None is 0, UntilForeground is 1
 * and UntilLaunch is 2.
 */
package io.rollout.flags;

/**
 * How long a flag keeps the value it first evaluated to; a higher level freezes longer.
 */
public enum Freeze {
    None(0),
    UntilForeground(1),
    UntilLaunch(2);

    private final int level;

    Freeze(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
