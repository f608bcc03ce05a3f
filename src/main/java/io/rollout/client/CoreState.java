/*
 * Plain enum of five lifecycle states; no transitions are defined here.
 */
package io.rollout.client;

/**
 * Lifecycle state of the Core singleton.
 */
public enum CoreState {
    Initial,
    SettingUp,
    Set,
    ShuttingDown,
    Corrupted
}
