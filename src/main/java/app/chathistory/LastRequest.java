/*
 * Value key of one history page request, made of start offset, query and filter. The presenter
 * compares it to skip repeating a request it already sent.
 */
package app.chathistory;

import java.util.Objects;

import filter.FilterSelection;

public final class LastRequest {

  private final int startIndex;
  private final String query;
  private final FilterSelection filterSelection;

  public LastRequest(int startIndex, String query, FilterSelection filterSelection) {
    this.startIndex = startIndex;
    this.query = query;
    this.filterSelection = filterSelection;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LastRequest)) return false;
    LastRequest that = (LastRequest) o;
    return startIndex == that.startIndex &&
        Objects.equals(query, that.query) &&
        Objects.equals(filterSelection, that.filterSelection);
  }

  @Override public int hashCode() {
    // Combines the same three fields that equals compares, so equal requests hash equally; a null
    // query or filter contributes 0.
    int result = Integer.hashCode(startIndex) * 31;
    result = (result + (query == null ? 0 : query.hashCode())) * 31;
    return result + (filterSelection != null ? filterSelection.hashCode() : 0);
  }

  @Override public String toString() {
    return "LastRequest(" +
        "indexStart=" + startIndex +
        ", query=" + query +
        ", filterSelection=" + filterSelection +
        ')';
  }
}
