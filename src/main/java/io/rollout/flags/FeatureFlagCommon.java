/*
 * Smallest flag contract; the evaluator reads only this name when publishing impressions.
 */
package io.rollout.flags;

/**
 * What every flag has: its registered name.
 */
public interface FeatureFlagCommon {
    String getName();
}
