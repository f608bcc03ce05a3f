/*
 * Cache loader that serves a bundled configuration until the first update, after which it reads
 * and writes the underlying storage exactly like its parent.
 */
package io.rollout.configuration;

import io.rollout.io.StorageEntry;
import io.rollout.networking.Response;

public class EmbeddedCacheConfiguration extends CacheConfiguration {
    private final byte[] embeddedBytes;
    private boolean cacheUpdated = false;

    public EmbeddedCacheConfiguration(byte[] embeddedBytes, StorageEntry<Response> storage) {
        super(storage);
        this.embeddedBytes = embeddedBytes;
    }

    @Override
    public Response load(){
        // We return the embedded configuration as long as the cache has not been updated.
        return !cacheUpdated ? new Response(200, null, this.embeddedBytes) : super.load();
    }

    @Override
    public void update(Response response) {
        // The storage write happens before the flag flips, so if the write throws, loads keep
        // returning the embedded bytes.
        super.update(response);
        cacheUpdated = true;
    }
}
