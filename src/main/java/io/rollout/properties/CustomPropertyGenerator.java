/*
 * Called once per read with no arguments; its exceptions propagate to the reader.
 */
package io.rollout.properties;

/**
 * Produces a custom property's value each time it is read.
 */
public interface CustomPropertyGenerator<T> {
    T generateProperty();
}
