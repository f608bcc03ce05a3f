package analytics;

import dagger.internal.Preconditions;
import operatinghours.AccountConfig2;
import operatinghours.NoteOpCallback;
import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

public final class PresenceNotifierFactory {
  public static PresenceNotifier providePresenceNotifier(AnalyticsModule instance,
      NoteOpCallback dialogs, AccountConfig2 store, AgentStatusUpdater statusUpdater) {
    return Preconditions.checkNotNull(instance.providePresenceNotifier(dialogs, store, statusUpdater));
  }
}
