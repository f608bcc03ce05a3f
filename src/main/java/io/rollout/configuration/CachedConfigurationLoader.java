/*
 * Implementations store a response with update and return the kept one from load; the disabled one
 * keeps nothing.
 */
package io.rollout.configuration;

import io.rollout.networking.Response;

/**
 * Where the last configuration response is kept between launches.
 */
public interface CachedConfigurationLoader {
    /**
     * The kept response, or null when there is none.
     */
    Response load();

    void update(Response response);
}
