package app.chathistory;

import filter.FilterSelection;

public interface ChatHistoryNavigation {

  void openChatDetails(int resultCode, String title, String visitorEmail, String visitorTag, String id, String actionTag);

  void openFilter(FilterSelection filterSelection);

  void onFilterDismissed();

  void markChatAsUnread(String chatId);

  void deleteChat(String chatId);
}
