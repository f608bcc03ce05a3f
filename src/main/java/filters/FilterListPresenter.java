/*
 * init must run before anything else reads the holder. onMenuCreated and setLoading both end by
 * re-running reset, so the Apply button and the Clear item always follow the latest loading flag,
 * menu state and selection.
 */
package filters;

import filter.FilterSelection;
import filter.SharedFilterDataHolder;

/**
 * Presenter of the chat-history filter screen. The pending selection lives in the activity-scoped
 * {@link SharedFilterDataHolder} that the agent, date and tag fragments edit; this presenter
 * starts it from the selection the screen was opened with, shows Apply while it differs from that
 * one, shows Clear while anything is chosen, and hands the result back.
 */
public final class FilterListPresenter {

    private final FilterListView view;
    private final SharedFilterDataHolder holder;
    private boolean loading;
    /**
     * The Clear item can only be toggled once the options menu exists; until then reset skips it.
     */
    private boolean menuCreated;

    public FilterListPresenter(FilterListView view, SharedFilterDataHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    /**
     * @param selection the filters in force when the screen opened, or null. Ignored when the
     *                  screen is recreated, so the pending choice survives a rotation.
     */
    public void init(FilterSelection selection) {
        if (!holder.isInitialized()) {
            holder.init(selection);
        }
        reset();
    }

    /**
     * A filter changed: updates the Apply button and the Clear item.
     */
    public void reset() {
        FilterSelection current = holder.toSelection();
        FilterSelection initial = holder.getInitialSelection();
        int initialCount = initial != null ? initial.getSelectionCount() : 0;
        // With no initial selection, any chosen filter counts as a change. Otherwise the pending
        // selection must differ from the initial one by value. Example: opened with tag vip, the
        // user removes vip and adds it back; the sets are equal, so Apply stays hidden.
        boolean changed = initial == null ? current.getSelectionCount() > 0 : !current.equals(initial);
        // Apply stays hidden while loading, even when the choice has changed.
        if (changed && !loading) {
            view.showApplyButton();
        } else {
            view.hideApplyButton();
        }
        if (menuCreated) {
            // Clear also shows when the pending choice is empty but the screen opened with
            // filters, so clearing stays possible.
            if (current.getSelectionCount() > 0 || initialCount > 0) {
                view.showClearMenuItem();
            } else {
                view.hideClearMenuItem();
            }
        }
    }

    /**
     * Hands back the pending selection; an empty one counts as clearing the filters.
     */
    public void applyFilters() {
        FilterSelection current = holder.toSelection();
        // An empty pending selection is reported as a clear, not applied as an empty filter.
        if (current.getSelectionCount() == 0) {
            view.onFiltersCleared();
        } else {
            view.onFiltersApplied(current);
        }
    }

    public void clearFilters() {
        // The holder is emptied first, so the pending state matches what is reported.
        holder.clear();
        view.onFiltersCleared();
    }

    public void onMenuCreated() {
        menuCreated = true;
        reset();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        reset();
    }
}
