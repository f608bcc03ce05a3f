/*
 * Declares no methods, so it is used only as a type for handler parameters.
 */
package io.rollout.client;

public interface ConfigurationFetchedHandler {
}
