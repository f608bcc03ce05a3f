/*
 * Turns a push notification into a configuration fetch marked as push-triggered, so Client applies
 * the THROTTLE_IN_PUSH rule to it.
 */
package io.rollout.client;

import io.rollout.logging.Logging;
import io.rollout.networking.NotificationListener;

final class PushUpdateListener implements NotificationListener.Listener {

	final Client client;

    PushUpdateListener(final Client client) {
		super();
		this.client = client;
	}

    @Override
    public final void onEvent() {
        Logging.getLogger().debug("Push Updates event - will fetch configuration");
        client.fetchConfiguration(true);
    }
}
