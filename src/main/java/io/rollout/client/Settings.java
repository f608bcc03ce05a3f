/*
 * Gives access to the app key, cache path and environment, plus switches that turn off state
 * sending, caching, periodic fetch and analytics.
 */
package io.rollout.client;

/**
 * Platform settings of the SDK (AndroidSettings on Android).
 */
public interface Settings {
    String getRoxKey();

    String getWritableCachePath();

    IEnvironment getRolloutEnvironment();

    void setRolloutEnvironment(IEnvironment environment);

    boolean shouldNotSendState();

    boolean isStateSenderCachingDisabled();

    boolean isCachingDisabled();

    boolean shouldNotPerformPeriodicFetch();

    boolean shouldNotSendAnalytics();
}
