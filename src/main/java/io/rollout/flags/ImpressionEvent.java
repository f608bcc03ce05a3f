package io.rollout.flags;

import io.rollout.context.Context;

/**
 * Representation of an impression event.
 */
public final class ImpressionEvent {
    private final Context context;
    private final String name;
    private final String value;
    /**
     * Set through setTargeting but never read in this class.
     */
    private boolean targeting;

    /**
     * Targeting starts false until setTargeting is called.
     */
    public ImpressionEvent(String name, String value, Context context) {
        this.name = name;
        this.value = value;
        this.context = context;
    }

    /**
     * The context provided when the experiment was evaluated.
     */
    public final Context getContext() {
        return context;
    }

    /**
     * The experiment name.
     */
    public final String getName() {
        return name;
    }

    /**
     * The experiment value string.
     */
    public final String getValue() {
        return value;
    }

    public final void setTargeting(boolean isTargeting) {
        targeting = isTargeting;
    }

}
