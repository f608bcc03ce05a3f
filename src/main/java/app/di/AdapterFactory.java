package app.di;

import app.chat.session.AgentSession;
import chat.ChatEventMonitor;
import dagger.internal.Preconditions;

public final class AdapterFactory {

  /**
   * Fails fast if the module returns a null ChatEventMonitor.
   */
  public static ChatEventMonitor provideAdapter(AppModule2 instance, AgentSession session) {
    return Preconditions.checkNotNull(instance.provideChatEventMonitor(session));
  }
}
