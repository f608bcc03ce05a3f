/*
 * Static provider with no Provider wrapper: callers supply the AgentSession themselves, and it is
 * passed straight to the module.
 */
package app.di;

import app.chat.session.AgentSession;
import chat.ChatEventMonitor;
import dagger.internal.Preconditions;

public final class ChatEventMonitorFactory {

  /**
   * Fails fast if the module returns a null ChatEventMonitor.
   */
  public static ChatEventMonitor provideChatEventMonitor(AppModule2 instance, AgentSession session) {
    return Preconditions.checkNotNull(instance.provideChatEventMonitor(session));
  }
}
