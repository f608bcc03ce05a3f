/*
 * Passes the overrides map through unchanged in both directions; deserialize only casts, so the
 * entries are not checked to be Strings.
 */
package io.rollout.flags;

import io.rollout.io.StorageEntrySerializer;

import java.util.Map;

public class FlagOverridesSerializer implements StorageEntrySerializer<Map<String, String>> {
    @Override
    public Map<String, String> deserialize(Object value) {
        return (Map<String, String>) value;
    }

    @Override
    public Object serialize(Map<String, String> value) {
        return value;
    }
}
