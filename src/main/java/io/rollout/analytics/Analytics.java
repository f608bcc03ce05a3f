/*
 * Closing is what sends the events still waiting in the batch.
 */
package io.rollout.analytics;

import java.io.Closeable;

/**
 * Collects analytics events and sends them in batches; close() sends what is left.
 */
public interface Analytics extends Closeable {
    void report(AnalyticsEvent event);
}
