/*
 * Every event reports a type name and a timestamp as a long.
 */
package io.rollout.analytics;

/**
 * An event collected for the analytics report.
 */
public interface AnalyticsEvent {
    String getType();

    long getTime();
}
