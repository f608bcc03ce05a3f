/*
 * Plain enum of four values with no attached data or behavior.
 */
package io.rollout.exceptions;

/**
 * The kind of user-supplied callback that raised an exception.
 */
public enum ExceptionTrigger {
    DYNAMIC_PROPERTIES_RULE,
    CONFIGURATION_FETCHED_HANDLER,
    IMPRESSION_HANDLER,
    CUSTOM_PROPERTY_GENERATOR
}
