package app.di;

import app.socket.RequestMonitor;
import chat.connection.RequestQueue;
import dagger.internal.Preconditions;

public final class DataSourceFactory {

  /**
   * Rejects a null RequestQueue from the module binding.
   */
  public static RequestQueue provideDataSource(AppModule2 instance, RequestMonitor dataSource) {
    return Preconditions.checkNotNull(instance.bindRequestQueue(dataSource));
  }
}
