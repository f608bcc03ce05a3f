/*
 * Adapts one StorageEntry of network responses to the cached-configuration loader interface: load
 * reads the stored response and update overwrites it.
 */
package io.rollout.configuration;

import io.rollout.io.StorageEntry;
import io.rollout.networking.Response;

public class CacheConfiguration implements CachedConfigurationLoader {
    private final StorageEntry<Response> storage;

    public CacheConfiguration(StorageEntry<Response> storage) {
        this.storage = storage;
    }

    @Override
    public Response load() {
        return this.storage.read();
    }

    @Override
    public void update(Response response) {
        this.storage.write(response);
    }
}
