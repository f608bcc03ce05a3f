package analytics;

import android.content.SharedPreferences;

import operatinghours.AccountConfig2;
import operatinghours.NoteOpCallback;
import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

/**
 * Bindings for the operating-hours presence check run by the bound screens: the notifier, the
 * dialogs it shows and the stored state it compares against.
 */
public class AnalyticsModule {

    NoteOpCallback provideNoteOpCallback() {
        return new NoteOpCallback();
    }

    AccountConfig2 providePresenceTracker(SharedPreferences preferences) {
        return new AccountConfig2(preferences);
    }

    PresenceNotifier providePresenceNotifier(NoteOpCallback dialogs, AccountConfig2 store,
            AgentStatusUpdater statusUpdater) {
        return new PresenceNotifier(dialogs, store, statusUpdater);
    }
}
