/*
 * Store of per-flag string override values. getValue takes a converter and a Callable that
 * computes the flag's value from its normal source.
 */
package io.rollout.flags;

import java.util.concurrent.Callable;

public interface FlagOverrides {
    String getOverride(String flagName);

    boolean hasOverride(String flagName);

    void setOverride(String flagName, String value);

    void clearOverride(String flagName);

    void clearOverrides();

    <T> T getValue(String flagName, FlagValueConverter<T> converter, Callable<T> sourceEvaluator);
}
