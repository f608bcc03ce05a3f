/*
 * Static, null-checked access to AppModule2's dispatcher, which requires the given Application to
 * be a ZopimApp.
 */
package app.di;

import android.app.Application;
import com.zopim.model.Dispatcher;
import dagger.internal.Preconditions;

public final class ModuleDispatcherFactory {

  public static Dispatcher provideDispatcher(AppModule2 instance, Application application) {
    return Preconditions.checkNotNull(instance.provideDispatcher(application));
  }
}
