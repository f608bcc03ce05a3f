/*
 * Abstract base for one row in the chat history list, holding labels already formatted for
 * display. The mapper fills it, and the two subclasses add either an unread status or a served-by
 * label.
 */
package app.chathistory;

public abstract class ChatHistoryItemViewModel {

  private final String id;
  private final Integer ratingIcon;
  private final String rating;
  private final String timeLabel;
  private final String visitorName;

  ChatHistoryItemViewModel(String id, String visitorName, String timeLabel, String rating, Integer ratingIcon) {
    this.id = id;
    this.visitorName = visitorName;
    this.timeLabel = timeLabel;
    this.rating = rating;
    this.ratingIcon = ratingIcon;
  }

  public final String getId() {
    return id;
  }

  public final String getRating() {
    return rating;
  }

  public final Integer getRatingIcon() {
    return ratingIcon;
  }

  public final String getTimeLabel() {
    return timeLabel;
  }

  public final String getVisitorName() {
    return visitorName;
  }

  /**
   * Rows compare by id only, so a row built from nothing but an id matches the full row. The id
   * must not be null here or in hashCode.
   */
  @Override public boolean equals(Object o) {
    return this == o || o instanceof ChatHistoryItemViewModel && ((ChatHistoryItemViewModel) o).id.equals(id);
  }

  @Override public int hashCode() {
    return id.hashCode();
  }
}
