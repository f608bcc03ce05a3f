/*
 * Empty interface with no members, so implementing it requires no methods.
 */
package io.rollout.client;

public interface ProxyCreator {
}
