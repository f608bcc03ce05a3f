/*
 * Static provider for PresenceNotifier: it hands the already-built dialogs, store and status
 * updater to the module unchanged, and throws on a null result instead of returning it.
 */
package analytics;

import dagger.internal.Preconditions;
import operatinghours.OperatingHoursStateStore;
import operatinghours.OperatingHoursDialogs;
import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

public final class PresenceNotifierFactory {
  public static PresenceNotifier providePresenceNotifier(OperatingHoursModule instance,
      OperatingHoursDialogs dialogs, OperatingHoursStateStore store, AgentStatusUpdater statusUpdater) {
    return Preconditions.checkNotNull(instance.providePresenceNotifier(dialogs, store, statusUpdater));
  }
}
