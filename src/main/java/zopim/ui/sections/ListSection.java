/*
 * Holds one section's items sorted by the comparator, along with a collapsed flag. The flag hides
 * the items from the row count but keeps them stored. Single inserts and removals use binary
 * search to keep the order, while bulk adds re-sort the whole list.
 */
package zopim.ui.sections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSection<T, S> {

    private final S id;
    private final List<T> items;
    private final Comparator<T> comparator;
    private boolean collapsed;

    ListSection(S id, Comparator<T> comparator) {
        this.id = id;
        this.comparator = comparator;
        this.collapsed = false;
        this.items = new ArrayList<>();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
        // Collections.sort is stable, so items equal under the comparator keep their insertion
        // order.
        Collections.sort(this.items, comparator);
    }

    public int getIndexAfter(T row) {
        // The binary search relies on the list already being sorted by the same comparator.
        int index = Collections.binarySearch(this.items, row, comparator);
        // A hit moves past every equal item; for example, [1,2,2,3] with 2 gives 3. A miss r
        // becomes insertion point -r-1, so -3 gives 2.
        if (index >= 0) {
            // when equal items are in the list, move the index past the last of them
            do {
                index++;
            } while (index < this.items.size() && this.comparator.compare(this.items.get(index), row) == 0);
        } else index = -index - 1;
        return index;
    }

    public List<T> getItems() {
        return this.items;
    }

    public int getHeaderCount() {
        // A section shows one header only while it holds items, collapsed or not.
        return hasItems() ? 1 : 0;
    }

    public S getId() {
        return this.id;
    }

    // If collapsed then don't add the items to the total list
    public int getItemCount() {
        return this.collapsed ? 0 : this.items.size();
    }

    public int addItem(T item) {
        int insertIndex = getIndexAfter(item);
        // insertIndex equals the size when the item sorts last, in which case it is appended; the
        // returned index is where the item now sits.
        if (insertIndex < items.size()) {
            this.items.add(insertIndex, item);
        }
        else {
            this.items.add(item);
        }
        return insertIndex;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public boolean hasItems() {
        return this.items.size() != 0;
    }

    public int removeItem(T item) {
        // Matches by comparator, not equals. A negative result means nothing was removed; with
        // several equal items, any one of them may go.
        int index = Collections.binarySearch(items, item, comparator);
        if (index >= 0) {
            items.remove(index);
        }
        return index;
    }

    public void clear() {
        // Keeps the collapsed flag as it is.
        this.items.clear();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
