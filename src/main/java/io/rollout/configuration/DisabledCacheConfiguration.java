/*
 * Because load always returns null, a comparator given this loader picks the embedded
 * configuration whenever one exists.
 */
package io.rollout.configuration;

import io.rollout.networking.Response;

/**
 * Used when caching is off: nothing is kept and nothing is loaded.
 */
public class DisabledCacheConfiguration implements CachedConfigurationLoader {
    public DisabledCacheConfiguration() {
    }

    @Override
    public Response load() {
        return null;
    }

    @Override
    public void update(Response response) {
    }
}
