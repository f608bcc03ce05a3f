/*
 * Immutable event made through its Builder: chained with-calls set the fields and build copies
 * them into a new event. getType always returns IMPRESSION, which is why the factory's serializer
 * does not read the type back.
 */
package io.rollout.analytics;

/**
 * Analytics record of one flag evaluation: which flag, the value it gave, for whom and when.
 */
public class ImpressionEvent implements AnalyticsEvent {
    private final long time;
    private final String flag;
    private final String value;
    private final String distinctId;

    private ImpressionEvent(long time, String flag, String value, String distinctId) {
        this.time = time;
        this.flag = flag;
        this.value = value;
        this.distinctId = distinctId;
    }

    @Override
    public String getType() {
        return "IMPRESSION";
    }

    @Override
    public long getTime() {
        return time;
    }

    public String getFlag() {
        return flag;
    }

    public String getValue() {
        return value;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public static class Builder {
        /**
         * Fields left unset stay 0 or null; build does no checks.
         */
        private long time;
        private String flag;
        private String value;
        private String distinctId;

        public Builder withTime(long time) {
            this.time = time;
            return this;
        }

        public Builder withFlag(String flag) {
            this.flag = flag;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withDistinctId(String distinctId) {
            this.distinctId = distinctId;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public ImpressionEvent build() {
            return new ImpressionEvent(time, flag, value, distinctId);
        }
    }
}
