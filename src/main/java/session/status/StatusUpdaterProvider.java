package session.status;

import dagger.internal.Preconditions;

import app.preferences.SessionSettings;

public final class StatusUpdaterProvider {
    /**
     * Creates a fresh updater through the factory and returns it through Preconditions.checkNotNullFromProvides.
     */
    public static AgentStatusUpdater provide(StatusUpdaterFactory statusUpdaterFactory, SessionSettings sessionSettings) {
        return Preconditions.checkNotNullFromProvides(statusUpdaterFactory.create(sessionSettings));
    }
}
