/*
 * Marker type with no methods, passed from the options into the Client as the impression handler.
 */
package io.rollout.client;

public interface ImpressionHandler {
}
