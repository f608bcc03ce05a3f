/*
 * A mutable key-value bag for one evaluation, kept in a plain HashMap.
 */
package io.rollout.roxx;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of one evaluation (whether impressions are sent, freeze and overrides are used ...),
 * passed through to every operator.
 */
public class EvaluationContext {
    private final Map<String, Object> values = new HashMap<>();

    public EvaluationContext() {
    }

    /**
     * Sets a value and returns this context, so settings can be chained.
     */
    public EvaluationContext set(String key, Object value) {
        // Storing null is the same as never setting the key, since get treats null as missing.
        values.put(key, value);
        return this;
    }

    /**
     * The value set under the key, or the default when none was set.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        // The cast is unchecked, so a value of another type fails with ClassCastException where
        // the caller uses it; after set("shouldInvokeImpressionHandler", false), get with default
        // true gives false.
        return value != null ? (T) value : defaultValue;
    }
}
