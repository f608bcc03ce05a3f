package app.di;

import chat.ChatApi;
import dagger.internal.Preconditions;

public final class ChatServiceFactory2 {

  /**
   * Each call yields a new ChatRequestSender.
   */
  public static ChatApi provideChatService(AppModule2 instance) {
    return Preconditions.checkNotNull(instance.provideChatApi());
  }
}
