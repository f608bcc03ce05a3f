/*
 * Adapts AppModule's provideConnectivityReceiver to the Provider interface. A Context is resolved
 * per get() and passed to the static method, so direct callers and get() share one null check.
 */
package app.di;

import android.content.Context;
import app.support.ConnectivityReceiver;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ConnectivityReceiver via the module's provideConnectivityReceiver, fetching a Context from its
 * provider on each call.
 */
public final class ConnectivityReceiverFactory implements Provider<ConnectivityReceiver> {
  private final AppModule component;

  private final Provider<Context> contextProvider;

  public ConnectivityReceiverFactory(AppModule component, Provider<Context> contextProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
  }

  /**
   * Plain constructor wrapper; no instance is kept, so each get() may yield a different receiver.
   */
  public static ConnectivityReceiverFactory create(AppModule component,
      Provider<Context> contextProvider) {
    return new ConnectivityReceiverFactory(component, contextProvider);
  }

  public static ConnectivityReceiver provideConnectivityReceiver(AppModule component,
      Context context) {
    // Fails fast on a null receiver from the module.
    return Preconditions.checkNotNull(component.provideConnectivityReceiver(context));
  }

  @Override
  public ConnectivityReceiver get() {
    // Whichever Context the provider returns is the one the receiver is built with.
    return provideConnectivityReceiver(component, contextProvider.get());
  }
}
