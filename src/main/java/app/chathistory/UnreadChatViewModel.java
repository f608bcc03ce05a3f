/*
 * List row for an unread chat, adding an optional status label such as offline or missed. The id
 * and time label must be non-null.
 */
package app.chathistory;

import app.util.Preconditions;

public final class UnreadChatViewModel extends ChatHistoryItemViewModel {

  private final String statusLabel;

  public UnreadChatViewModel(String chatId, String visitorName, String timeAgo, String rating,  Integer ratingIcon,
      String statusLabel) {
    super(chatId, visitorName, timeAgo, rating, ratingIcon);
    Preconditions.requireNonNull(chatId, "chatId is NULL");
    Preconditions.requireNonNull(timeAgo, "timeAgo is NULL");
    this.statusLabel = statusLabel;
  }

  public String getStatusLabel() {
    return statusLabel;
  }
}
