/*
 * Plain enum naming the three sources an applied configuration can come from.
 */
package io.rollout.client;

/**
 * Where an applied configuration came from.
 */
public enum FetcherStatus {
    AppliedFromEmbedded,
    AppliedFromLocalStorage,
    AppliedFromNetwork
}
