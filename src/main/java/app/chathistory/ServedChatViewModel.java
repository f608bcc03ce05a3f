/*
 * List row for a read chat, adding a served-by label that must be non-null, like the id and the
 * time label.
 */
package app.chathistory;

import app.util.Preconditions;

public final class ServedChatViewModel extends ChatHistoryItemViewModel {

  private final String servedBy;

  public ServedChatViewModel(String chatId, String visitorName, String timeAgo, String rating, Integer ratingIcon,
      String servedBy) {
    super(chatId, visitorName, timeAgo, rating, ratingIcon);
    Preconditions.requireNonNull(chatId, "chatId is NULL");
    Preconditions.requireNonNull(timeAgo, "timeAgo is NULL");
    Preconditions.requireNonNull(servedBy, "servedBy is NULL");
    this.servedBy = servedBy;
  }

  public String getServedBy() {
    return servedBy;
  }
}
