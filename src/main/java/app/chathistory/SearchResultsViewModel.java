/*
 * Immutable: both fields are final and set once. equals and hashCode cover both fields, so headers
 * with the same text and count are interchangeable in list lookups. The adapter shows the clear
 * action only when filterCount is above zero.
 */
package app.chathistory;

import java.util.Objects;

/**
 * Header row of a searched or filtered chat history: the result count text ("12 results") and how
 * many filters are in force (0 for a plain search).
 */
public final class SearchResultsViewModel {

    private final String text;
    private final int filterCount;

    public SearchResultsViewModel(String text, int filterCount) {
        this.text = text;
        this.filterCount = filterCount;
    }

    public String getText() {
        return text;
    }

    public int getFilterCount() {
        return filterCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchResultsViewModel)) return false;
        SearchResultsViewModel that = (SearchResultsViewModel) o;
        // Objects.equals lets a null text match another null text without throwing.
        return filterCount == that.filterCount && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, filterCount);
    }

    @Override
    public String toString() {
        return "SearchResultsViewModel(text=" + text + ", filterCount=" + filterCount + ")";
    }
}
