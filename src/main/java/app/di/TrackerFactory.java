package app.di;

import app.store.LocalStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a LocalStore from the module's provideLocalStore; no other inputs are needed.
 */
public final class TrackerFactory implements Provider<LocalStore> {
  private final AppModule component;

  public TrackerFactory(AppModule component) {
    this.component = component;
  }

  public static TrackerFactory create(AppModule component) {
    return new TrackerFactory(component);
  }

  public static LocalStore provideTracker(AppModule component) {
    // Null from the module fails here rather than at first use.
    return Preconditions.checkNotNull(component.provideLocalStore());
  }

  @Override
  public LocalStore get() {
    return provideTracker(component);
  }
}
