/*
 * Static helper that obtains a ConnectivityReceiver from AppModule2 for the given Context; it
 * stores no state of its own.
 */
package app.di;

import android.content.Context;
import app.support.ConnectivityReceiver;
import dagger.internal.Preconditions;

public final class ModuleConnectivityReceiverFactory {

  /**
   * Fails fast on a null ConnectivityReceiver.
   */
  public static ConnectivityReceiver provideConnectivityReceiver(AppModule2 instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideConnectivityReceiver(context));
  }
}
