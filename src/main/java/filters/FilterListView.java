/*
 * Calls the filter presenter makes: show or hide Apply and Clear, and two ways to close the
 * screen, handing back a selection or reporting a clear.
 */
package filters;

import filter.FilterSelection;

/**
 * The chat-history filter screen as its presenter sees it.
 */
public interface FilterListView {

    void showApplyButton();

    void hideApplyButton();

    void showClearMenuItem();

    void hideClearMenuItem();

    /**
     * Closes the screen handing back the chosen filters.
     */
    void onFiltersApplied(FilterSelection filterSelection);

    /**
     * Closes the screen reporting that the filters were cleared.
     */
    void onFiltersCleared();
}
