/*
 * Empty options holder, used only as a constructor parameter and getter type in OptionsBase.
 */
package io.rollout.client;

public class NetworkConfigurationsOptions {
}
