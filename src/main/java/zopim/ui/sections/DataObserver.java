/*
 * Receives SectionManager's row changes; all methods except onDataChanged match
 * RecyclerView.Adapter's.
 */
package zopim.ui.sections;

public interface DataObserver {

    void onDataChanged();

    boolean hasObservers();

    void notifyItemRangeChanged(int positionStart, int itemCount);

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeRemoved(int positionStart, int itemCount);
}
