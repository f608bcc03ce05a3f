package session.status;

import u2.b_2;
import u2.d_2;

import app.preferences.SessionSettings;

public final class StatusUpdaterProvider implements b_2<AgentStatusUpdater> {
    /**
     * Creates a fresh updater through the factory and returns it through d_2.e.
     */
    public static AgentStatusUpdater provide(StatusUpdaterFactory statusUpdaterFactory, SessionSettings sessionSettings) {
        return d_2.e(statusUpdaterFactory.create(sessionSettings));
    }
}
