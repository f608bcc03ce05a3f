/*
 * Static helper that obtains a RequestQueue from AppModule2.bindRequestQueue, passing in the
 * RequestMonitor given by the caller.
 */
package app.di;

import app.socket.RequestMonitor;
import chat.connection.RequestQueue;
import dagger.internal.Preconditions;

public final class RequestQueueFactory {

  /**
   * Rejects a null RequestQueue from the module binding.
   */
  public static RequestQueue provideRequestQueue(AppModule2 instance, RequestMonitor requestMonitor) {
    return Preconditions.checkNotNull(instance.bindRequestQueue(requestMonitor));
  }
}
