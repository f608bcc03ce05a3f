/*
 * Adapts AppModule's provideChatNotifier to the Provider interface. The ChatErrorNotifier is
 * resolved first, then passed to the static provideChatNotifier, which both get() and direct
 * callers use.
 */
package app.di;

import chat.errors.ChatErrorNotifier;
import chat.errors.ChatNotifier;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ChatNotifier through the module's provideChatNotifier, taking a ChatErrorNotifier from its
 * provider per call.
 */
public final class ChatNotifierFactory implements Provider<ChatNotifier> {
  private final AppModule component;

  private final Provider<ChatErrorNotifier> errorNotifierProvider;

  public ChatNotifierFactory(AppModule component,
      Provider<ChatErrorNotifier> errorNotifierProvider) {
    this.component = component;
    this.errorNotifierProvider = errorNotifierProvider;
  }

  /**
   * Plain constructor wrapper; nothing is scoped or cached, so sharing one notifier is up to the
   * caller.
   */
  public static ChatNotifierFactory create(AppModule component,
      Provider<ChatErrorNotifier> errorNotifierProvider) {
    return new ChatNotifierFactory(component, errorNotifierProvider);
  }

  public static ChatNotifier provideChatNotifier(AppModule component,
      ChatErrorNotifier errorNotifier) {
    // A null notifier from the module fails here immediately.
    return Preconditions.checkNotNull(component.provideChatNotifier(errorNotifier));
  }

  @Override
  public ChatNotifier get() {
    // Every call asks the error-notifier provider again before building the result.
    return provideChatNotifier(component, errorNotifierProvider.get());
  }
}
