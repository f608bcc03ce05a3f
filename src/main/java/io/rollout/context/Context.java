package io.rollout.context;

/**
 * Source of attribute values that flag conditions read by key.
 */
public interface Context {
    /**
     * Returns a value by a specified key.
     */
    Object get(String key);
}
