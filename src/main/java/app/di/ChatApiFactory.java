/*
 * Static-only provider for ChatApi; it throws if the module's provideChatApi returns null.
 */
package app.di;

import chat.ChatApi;
import dagger.internal.Preconditions;

public final class ChatApiFactory {

  /**
   * Each call yields a new ChatRequestSender.
   */
  public static ChatApi provideChatApi(AppModule2 instance) {
    return Preconditions.checkNotNull(instance.provideChatApi());
  }
}
