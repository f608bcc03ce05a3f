/*
 * Combines the name, freeze and override contracts and adds read-only views; the two peek methods
 * differ only in whether overrides and freeze are applied.
 */
package io.rollout.flags;

/**
 * A flag as the client sees it: freezable, overridable, with variations and peekable values.
 */
public interface ClientFlag extends FeatureFlagCommon, Freezable, Overridable {
    String[] getVariations();

    /**
     * The current value (overrides and freeze applied) without sending an impression.
     */
    String peekCurrentValue();

    /**
     * The value from the configuration only, without overrides or impression.
     */
    String peekOriginalValue();
}
