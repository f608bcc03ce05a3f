/*
 * Immutable holder that carries the current FilterSelection, which may be null, to the view as the
 * single item of the filter-list state. Equality and hash depend on the selection alone.
 */
package app.chathistory;

import java.util.Objects;

import filter.FilterSelection;

public final class ChatHistoryFilterViewModel {

  private final FilterSelection filterSelection;

  public ChatHistoryFilterViewModel(FilterSelection filterSelection) {
    this.filterSelection = filterSelection;
  }

  /**
   * Builds a holder with no selection, equal to any other holder whose selection is null.
   */
  public ChatHistoryFilterViewModel() {
    this(null);
  }

  public FilterSelection getFilterSelection() {
    return filterSelection;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ChatHistoryFilterViewModel)) return false;
    ChatHistoryFilterViewModel that = (ChatHistoryFilterViewModel) o;
    return Objects.equals(filterSelection, that.filterSelection);
  }

  @Override public int hashCode() {
    return filterSelection == null ? 0 : filterSelection.hashCode();
  }

  @Override public String toString() {
    return "ChatHistoryFilterViewModel(filterSelection=" + filterSelection + ")";
  }
}
