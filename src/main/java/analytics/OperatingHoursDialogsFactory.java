/*
 * Static provider that returns the module's OperatingHoursDialogs and throws instead of returning
 * null.
 */
package analytics;

import dagger.internal.Preconditions;
import operatinghours.OperatingHoursDialogs;

public final class OperatingHoursDialogsFactory {
  public static OperatingHoursDialogs provideOperatingHoursDialogs(OperatingHoursModule instance) {
    return Preconditions.checkNotNull(instance.provideOperatingHoursDialogs());
  }
}
