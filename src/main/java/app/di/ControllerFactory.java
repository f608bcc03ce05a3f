package app.di;

import app.provider.ProviderRef;
import chat.errors.ChatErrorNotifier;
import chat.errors.ChatNotifier;
import app.inject.Preconditions;
import app.inject.Provider;

/**
 * Supplies a ChatNotifier through the module's provideTracker, taking a ChatErrorNotifier from its
 * provider per call.
 */
public final class ControllerFactory implements Provider<ChatNotifier> {
  private final AppModule component;

  private final ProviderRef<ChatErrorNotifier> presenterProvider;

  public ControllerFactory(AppModule component,
      ProviderRef<ChatErrorNotifier> presenterProvider) {
    this.component = component;
    this.presenterProvider = presenterProvider;
  }

  public static ControllerFactory create(AppModule component,
      ProviderRef<ChatErrorNotifier> presenterProvider) {
    return new ControllerFactory(component, presenterProvider);
  }

  public static ChatNotifier provideController(AppModule component,
      ChatErrorNotifier presenter) {
    // A null notifier from the module fails here immediately.
    return Preconditions.checkNotNull(component.provideTracker(presenter));
  }

  @Override
  public ChatNotifier get() {
    return provideController(component, presenterProvider.get());
  }
}
