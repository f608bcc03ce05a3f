/*
 * Reads internal flags through a FeatureFlagsSetter that is supplied after construction. Until a
 * setter is supplied, every value is "", which makes getNumber return 0 and isEnabled return
 * false.
 */
package io.rollout.flags;

import io.rollout.client.Settings;
import io.rollout.roxx.EvaluationContext;

public class InternalFlags {

    private Settings settings;

    private FeatureFlagsSetter flagsSetter;

    public InternalFlags(Settings settings){
        this.settings = settings;
    }

    public long getNumber(InternalFlagNames flagName) {
        String value = getValue(flagName);
        if (value != null) {
            try {
                // A null, empty or non-numeric value falls through to 0; for example, "" or "10s"
                // gives 0, and "30" gives 30.
                return Long.parseLong(value);
            } catch (Exception e) {
            }
        }

        return 0L;
    }

    public String getValue(InternalFlagNames flagName) {
        if (flagsSetter == null) {
            return "";
        }
        // A null default and a new evaluation context are used on every read.
        return flagsSetter.getExperimentValue(flagName.getName(), null, new EvaluationContext());
    }


    public boolean isEnabled(InternalFlagNames flagName) {
        String value = getValue(flagName);
        // Only the exact string "true" enables the flag.
        return (value != null && value.equals("true"));
    }

    public void setFeatureFlagsSetter(FeatureFlagsSetter flagsSetter) {
        this.flagsSetter = flagsSetter;
    }

    /**
     * Maps each internal flag to the key used for its lookup.
     */
    public enum InternalFlagNames {

        PUSH_UPDATES("rox.internal.pushUpdates"),
        THROTTLE_IN_PUSH("rox.internal.considerThrottleInPush"),
        THROTTLE_IN_SECONDS("rox.internal.throttleFetchInSeconds"),
        ANALYTICS("rox.internal.analytics");

        private String flagName;

        InternalFlagNames(final String flagName) {
            this.flagName = flagName;
        }

        public final String getName() {
            return flagName;
        }

    }
}
