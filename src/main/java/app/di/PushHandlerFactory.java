/*
 * Provider for the PushHandler: get() forwards the stored AppModule to the static
 * providePushHandler, which calls the module and null-checks its result.
 */
package app.di;

import push.PushHandler;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the push message handler from the module's providePushHandler; no other inputs are needed.
 */
public final class PushHandlerFactory implements Provider<PushHandler> {
  private final AppModule component;

  public PushHandlerFactory(AppModule component) {
    this.component = component;
  }

  public static PushHandlerFactory create(AppModule component) {
    return new PushHandlerFactory(component);
  }

  /**
   * Callable without a factory instance; get() reaches the module only through here.
   */
  public static PushHandler providePushHandler(AppModule component) {
    // Null from the module fails here rather than at first use.
    return Preconditions.checkNotNull(component.providePushHandler());
  }

  @Override
  public PushHandler get() {
    return providePushHandler(component);
  }
}
