/*
 * Creates the operating-hours objects; PresenceNotifier needs the dialogs and store from the other
 * two methods, plus a status updater from elsewhere.
 */
package analytics;

import android.content.SharedPreferences;

import operatinghours.OperatingHoursStateStore;
import operatinghours.OperatingHoursDialogs;
import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

/**
 * Bindings for the operating-hours presence check run by the bound screens: the notifier, the
 * dialogs it shows and the stored state it compares against.
 */
public class OperatingHoursModule {

    /**
     * Creates a new OperatingHoursDialogs on every call; nothing is cached here.
     */
    OperatingHoursDialogs provideOperatingHoursDialogs() {
        return new OperatingHoursDialogs();
    }

    OperatingHoursStateStore provideOperatingHoursStore(SharedPreferences preferences) {
        return new OperatingHoursStateStore(preferences);
    }

    /**
     * Only combines the three dependencies it is given, so it creates no dialogs or store of its
     * own.
     */
    PresenceNotifier providePresenceNotifier(OperatingHoursDialogs dialogs, OperatingHoursStateStore store,
            AgentStatusUpdater statusUpdater) {
        return new PresenceNotifier(dialogs, store, statusUpdater);
    }
}
