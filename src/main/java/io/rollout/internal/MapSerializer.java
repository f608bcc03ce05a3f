/*
 * Template for serializers: serialize creates a map through createMap and lets the subclass fill
 * it, and deserialize checks the type and then lets the subclass read it.
 */
package io.rollout.internal;

import io.rollout.io.StorageEntrySerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a value as a map (which the file entry writes with Java serialization); subclasses say
 * which map keys hold the value.
 */
public abstract class MapSerializer<T> implements StorageEntrySerializer<T> {

    protected abstract T deserializeFrom(Map map);

    protected abstract void serializeInto(T value, Map map);

    /**
     * Override to change the map type; the result must be something the file entry can
     * Java-serialize.
     */
    protected Map<String, Object> createMap() {
        return new HashMap<>();
    }

    /**
     * Anything that is not a map (nothing stored, another format) reads as null.
     */
    @Override
    public T deserialize(Object obj) {
        if (!(obj instanceof Map)) {
            return null;
        }
        return deserializeFrom((Map) obj);
    }

    @Override
    public Object serialize(T value) {
        Map<String, Object> map = createMap();
        serializeInto(value, map);
        return map;
    }
}
