/*
 * Receives the property name and the evaluation's context; returning null makes the property
 * undefined.
 */
package io.rollout.properties;

import io.rollout.context.Context;

/**
 * Supplies the value of a property that was not set as a custom property.
 */
public interface DynamicPropertyRule {
    Object invoke(String propName, Context context);
}
