/*
 * Registry of flags keyed by name. It covers registration, clearing, lookup by name or namespace,
 * and the string value of a named flag for a given caller context.
 */
package io.rollout.flags;

import io.rollout.context.Context;
import io.rollout.roxx.EvaluationContext;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public interface FeatureFlagsRepository {
    void addFeatureFlag(RoxStringBase baseFlag, String name);

    void clearAll();

    ConcurrentHashMap<String, RoxStringBase> getAllFlags();

    RoxStringBase getFeatureFlagByName(String name);

    Collection<RoxStringBase> getFlagsForNamespace(String namespace);

    String getValueForFeatureFlagByName(String flagName, Context context, EvaluationContext evaluationContext);
}
