package analytics;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import operatinghours.AccountConfig2;

public final class PresenceTrackerFactory {
  public static AccountConfig2 providePresenceTracker(AnalyticsModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNull(instance.providePresenceTracker(preferences));
  }
}
