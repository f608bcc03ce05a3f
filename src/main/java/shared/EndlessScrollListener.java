/*
 * Subclasses supply onLoadMore. The loading flag blocks repeat requests, and the owner can read it
 * through isLoading.
 */
package shared;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list scrolled down to within a few rows of its end. While a page
 * is loading no further request is made; the owner clears the flag with setLoading(false).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one at which the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private boolean loading;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls can reach the end.
        if (dy <= 0 || loading) {
            return;
        }
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // Example: with 20 items and the last visible at 15, 15 + 5 >= 20 asks for a page, while
        // 14 does not. The total > 0 test keeps an empty list, whose last visible position is -1,
        // from asking.
        if (total > 0 && lastVisible + VISIBLE_THRESHOLD >= total) {
            // The flag is set before the call, so scrolls during onLoadMore request nothing more.
            loading = true;
            onLoadMore();
        }
    }
}
