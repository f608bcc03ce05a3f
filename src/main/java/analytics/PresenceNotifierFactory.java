package analytics;

import dagger.internal.Preconditions;
import operatinghours.AccountConfig2;
import operatinghours.NoteOpCallback;
import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

public final class PresenceNotifierFactory {
  public static PresenceNotifier providePresenceNotifier(AnalyticsModule instance,
      NoteOpCallback view, AccountConfig2 tracker, AgentStatusUpdater statusUpdater) {
    return Preconditions.checkNotNull(instance.providePresenceNotifier(view, tracker, statusUpdater));
  }
}
