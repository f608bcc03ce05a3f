/*
 * Plain enum of four failure reasons, carrying no message or cause.
 */
package io.rollout.client;

/**
 * Why a configuration fetch failed.
 */
public enum FetcherError {
    CorruptedJson,
    NetworkError,
    SignatureVerificationError,
    Unknown
}
