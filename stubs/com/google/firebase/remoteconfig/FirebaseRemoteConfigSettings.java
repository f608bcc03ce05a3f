/*
 * Stand-in for FirebaseRemoteConfigSettings of Firebase Remote Config
 * (com.google.firebase:firebase-config), which no registry here serves: only the members the app
 * calls.
 */
package com.google.firebase.remoteconfig;

/**
 * Holds only the minimum fetch interval, unlike Firebase's class, which also carries a fetch
 * timeout and its builder setter.
 */
public class FirebaseRemoteConfigSettings {
    /**
     * Firebase's default: 12 hours.
     */
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number.");
            }
            this.minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
