package session.status;

import n3.l_2;

import app.preferences.SessionSettings;

public final class StatusUpdaterFactory {

    public StatusUpdaterFactory() {

    }

    /**
     * Builds a new updater on every call; nothing is cached between calls.
     */
    public final AgentStatusUpdater create(SessionSettings sessionSettings) {
        l_2.f(sessionSettings, "preferences");
        return new AgentStatusUpdater(sessionSettings);
    }
}
