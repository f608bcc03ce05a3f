/*
 * Shared empty Optional: instance returns the same object for every type, and get always throws
 * IllegalStateException.
 */
package io.rollout.internal;

import io.rollout.com.google.common.base.Optional;

/**
 * The Optional holding nothing (one shared instance).
 */
public final class AbsentOptional extends Optional<Object> {
    private static final AbsentOptional INSTANCE = new AbsentOptional();

    private AbsentOptional() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> instance() {
        // The double cast drops the type, and this holds because no T is ever returned.
        return (Optional<T>) (Optional<?>) INSTANCE;
    }

    @Override
    public Object get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    /**
     * Deserialization returns the shared instance, so only one absent object exists.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
