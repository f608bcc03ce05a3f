/*
 * Static, null-checked access to AppModule2's session settings, which are the session manager of
 * the given ZopimApp application.
 */
package app.di;

import android.app.Application;
import app.preferences.SessionSettings;
import dagger.internal.Preconditions;

public final class ModuleSessionConfigFactory {

  public static SessionSettings provideSessionConfig(AppModule2 instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideSessionConfig(application));
  }
}
