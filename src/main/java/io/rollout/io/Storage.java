/*
 * Hands out the two persistent entries: the configuration response and a list of target group
 * strings.
 */
package io.rollout.io;

import io.rollout.networking.Response;

import java.util.List;

/**
 * Persistent entries of the SDK: the cached configuration and the paired target group links.
 */
public interface Storage {
    StorageEntry<Response> getConfigurationStorage();

    StorageEntry<List<String>> getTargetGroupStorage();
}
