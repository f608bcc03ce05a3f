/*
 * Provider of ChatModel that fetches a Dispatcher from its provider on each get() and passes it to
 * AppModule.provideChatModel, failing fast if the module returns null.
 */
package app.di;

import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatModelFactory implements Provider<ChatModel> {
  private final AppModule component;

  private final Provider<Dispatcher> dispatcherProvider;

  public ChatModelFactory(AppModule component, Provider<Dispatcher> dispatcherProvider) {
    this.component = component;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static ChatModelFactory create(AppModule component,
      Provider<Dispatcher> dispatcherProvider) {
    return new ChatModelFactory(component, dispatcherProvider);
  }

  public static ChatModel provideChatModel(AppModule component, Dispatcher dispatcher) {
    return Preconditions.checkNotNull(component.provideChatModel(dispatcher));
  }

  @Override
  public ChatModel get() {
    // The dispatcher provider is asked before the module is called, so a failure there surfaces
    // before any chat model work starts.
    return provideChatModel(component, dispatcherProvider.get());
  }
}
