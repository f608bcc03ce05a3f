/*
 * Static provider for the operating-hours store: it passes the SharedPreferences to the module and
 * throws if the result is null.
 */
package analytics;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import operatinghours.OperatingHoursStateStore;

public final class OperatingHoursStoreFactory {
  public static OperatingHoursStateStore provideOperatingHoursStore(OperatingHoursModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNull(instance.provideOperatingHoursStore(preferences));
  }
}
