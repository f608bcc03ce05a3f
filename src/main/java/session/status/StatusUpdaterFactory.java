/*
 * Creates a new AgentStatusUpdater bound to the given session settings on each call, rejecting
 * null settings.
 */
package session.status;

import kotlin.jvm.internal.Intrinsics;

import app.preferences.SessionSettings;

public final class StatusUpdaterFactory {

    public StatusUpdaterFactory() {

    }

    public final AgentStatusUpdater create(SessionSettings sessionSettings) {
        Intrinsics.checkNotNullParameter(sessionSettings, "preferences");
        return new AgentStatusUpdater(sessionSettings);
    }
}
