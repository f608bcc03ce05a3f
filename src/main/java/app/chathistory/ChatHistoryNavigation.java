/*
 * Callbacks the router uses to hand screen results to the host, such as opening details or
 * applying a filter.
 */
package app.chathistory;

import filter.FilterSelection;

public interface ChatHistoryNavigation {

  void openChatDetails(int requestCode, String channel, String sessionId, String visitorKey, String visitorName, String chatHistoryId);

  void openFilter(FilterSelection filterSelection);

  void onFilterDismissed();

  void markChatAsUnread(String chatId);

  void deleteChat(String chatId);
}
