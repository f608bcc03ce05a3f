/*
 * Unfreezes all flags, all flags for a given Freeze, or one named flag.
 */
package io.rollout.flags;

public interface FlagFreezeManager {
    void unfreeze();

    void unfreeze(Freeze freeze);

    void unfreezeFlagWithName(String name);
}
