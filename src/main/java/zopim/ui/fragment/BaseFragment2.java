/*
 * Adds an item count that subclasses report and one optional listener, which subclasses call
 * through notifyItemCountChanged when that count changes.
 */
package zopim.ui.fragment;

public abstract class BaseFragment2 extends BaseFragment {

    private ItemCountListener itemCountListener;

    public abstract int getItemCount();

    /**
     * Does nothing until a listener has been set.
     */
    protected void notifyItemCountChanged() {
        if (itemCountListener != null) {
            itemCountListener.onItemCountChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setItemCountListener(ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    public interface ItemCountListener {
        void onItemCountChanged();
    }
}
