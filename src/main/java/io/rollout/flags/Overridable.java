/*
 * Lets local overrides be attached to a flag through a single setter.
 */
package io.rollout.flags;

/**
 * A flag whose value can be overridden locally.
 */
public interface Overridable {
    void setOverrides(FlagOverrides overrides);
}
