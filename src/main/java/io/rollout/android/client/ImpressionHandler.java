/*
 * Empty interface with no members, so implementing it requires no methods.
 */
package io.rollout.android.client;

@SuppressWarnings("unused")
public interface ImpressionHandler {
}
