package app.di;

import push.PushHandler;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the push message handler from the module's providePushHandler; no other inputs are needed.
 */
public final class TrackerFactory implements Provider<PushHandler> {
  private final AppModule component;

  public TrackerFactory(AppModule component) {
    this.component = component;
  }

  public static TrackerFactory create(AppModule component) {
    return new TrackerFactory(component);
  }

  public static PushHandler provideTracker(AppModule component) {
    // Null from the module fails here rather than at first use.
    return Preconditions.checkNotNull(component.providePushHandler());
  }

  @Override
  public PushHandler get() {
    return provideTracker(component);
  }
}
