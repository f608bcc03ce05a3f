/*
 * Hands callers the current flag values as one FeatureFlags object.
 */
package featureflag;

import app.support.FeatureFlags;

/**
 * Source of the current feature flags; the rollout container implements it so its flag values can
 * be read as one FeatureFlags snapshot.
 */
public interface FeatureFlagProvider {

    FeatureFlags getFeatureFlag();
}
