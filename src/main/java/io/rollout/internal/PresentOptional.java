/*
 * Wraps a reference that is always reported present; the constructor takes it as given, so callers
 * must not pass null.
 */
package io.rollout.internal;

import io.rollout.com.google.common.base.Optional;

/**
 * The Optional holding a non-null reference.
 */
public final class PresentOptional<T> extends Optional<T> {
    private final T reference;

    public PresentOptional(T reference) {
        this.reference = reference;
    }

    @Override
    public T get() {
        return reference;
    }

    @Override
    public boolean isPresent() {
        return true;
    }
}
