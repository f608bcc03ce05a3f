/*
 * Lays out sections as flat list rows. Each non-empty section gives a header row while headers are
 * shown and, unless collapsed, one row per item. Positions map to rows and sections to starting
 * offsets. After single-item changes, moves and toggles, the observer is told which row ranges
 * were inserted, removed or changed, followed by onDataChanged. Nothing is sent while the observer
 * reports no observers, and bulk adds and clears send nothing. Sections keep the order of the
 * given ids and are found by equals.
 */
package zopim.ui.sections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import zopim.ui.sections.BaseListAdapter.Row;

public class SectionManager<T, S> {

    private final DataObserver observer;
    private final List<ListSection<T, S>> sections;
    private boolean headersShown = true;

    public SectionManager(List<S> sectionIds, DataObserver observer, Comparator<T> comparator) {
        this.observer = observer;
        this.sections = new ArrayList<>();

        for (S sectionId : sectionIds) {
            // Every section shares one comparator; with duplicate ids, lookups find the first.
            sections.add(new ListSection<>(sectionId, comparator));
        }
    }

    public void addItem(S sectionId, T item) {
        // Check that the values are valid
        if (item == null) return;
        // A null item is ignored silently, while a null section id is rejected.
        if (sectionId == null) {
            throw new IllegalArgumentException("Cannot add a row with a null section Id");
        }
        int sectionIndex = indexOfSection(sectionId);
        ListSection<T, S> section = getSection(sectionId);
        // Taken before the insert: a collapsed section with items has only its header on screen,
        // and the new item leaves that layout unchanged.
        boolean contained = section.isCollapsed() && section.getItems().size() > 0;

        // get the index of the newly inserted row (do the binary search)
        int itemIndex = section.addItem(item);

        // send update to observer when there is an observer on the data
        if (!observer.hasObservers()) return;
        // Position of the section's header, or of its first item when headers are hidden; sections
        // before it are unchanged by this insert.
        int offset = getSectionOffset(sectionIndex);

        // a collapsed section that already had items only updates its header row
        if (contained) {
            observer.notifyItemRangeChanged(offset, 1);
        }
        // notify the observer to add the header
        else if (section.getItems().size() == 1) {
            // Set collapsed to false.
            section.setCollapsed(false);
            // insert the header row (if shown) together with the item row
            observer.notifyItemRangeInserted(offset, headersShown ? 2 : 1);
        }
        else {
            // For example, with headers shown, offset 5 and itemIndex 2, the new row is at 8.
            observer.notifyItemRangeInserted(offset + (headersShown ? 1 : 0) + itemIndex, 1);
            // When the item is appended after existing items, the previous last row is also
            // refreshed; for example, index 3 refreshes row offset + 3.
            if (itemIndex > 0 && itemIndex == section.getItems().size() - 1) {
                observer.notifyItemRangeChanged(offset + (headersShown ? 1 : 0) + itemIndex - 1, 1);
            }
        }
        // Reached only when observers exist, after the row notifications.
        observer.onDataChanged();
    }

    public void addItems(S sectionId, Collection<T> items) {
        // Sorted bulk insert that sends no row notifications.
        if (items == null || items.size() == 0) return;
        int sectionIndex = indexOfSection(sectionId);
        ListSection<T, S> section = sections.get(sectionIndex);
        section.addItems(items);
    }

    public int getTotalCount() {
        int count = 0;
        for (ListSection<T, S> s : sections) {
            // Counts stored items, collapsed ones included, without headers.
            count += s.getItems().size();
        }
        return count;
    }

    public int getSectionItemCount(S sectionId) {
        ListSection<T, S> section = getSection(sectionId);
        return section.getItems().size();
    }

    public Row getRow(int position) {
        int currentOffset = 0;
        // For example, with headers shown, section 0 holding 2 items and section 1 holding 3:
        // position 0 is header 0, positions 1–2 are its items, 3 is header 1, and 4 is item 0 of
        // section 1.
        for (int sectionIdx = 0; sectionIdx < sections.size(); sectionIdx++) {
            ListSection<T, S> section = sections.get(sectionIdx);
            if (!section.hasItems()) continue;

            if (headersShown) {
                if (position == currentOffset) {
                    return new Row(sectionIdx);
                }
                currentOffset++;
            }

            int itemCount = section.getItemCount();
            // A collapsed section takes only its header row.
            if (itemCount == 0) continue;

            int startPosition = currentOffset;
            int endPosition = currentOffset + itemCount;
            if (position >= startPosition && position < endPosition) {
                return new Row(sectionIdx, position - startPosition);
            }
            currentOffset += itemCount;
        }

        // Negative positions and those past the last row give null.
        return null;
    }

    public int getRowCount() {
        int count = 0;
        for (ListSection<T, S> s : sections) {
            if (headersShown) {
                // getHeaderCount is 0 for empty sections, so they add no row.
                count += s.getHeaderCount();
            }
            count += s.isCollapsed() ? 0 : s.getItemCount();
        }
        return count;
    }

    public int getRowType(int position) {
        Row row = getRow(position);
        return row == null ? -1 : row.type;
    }

    public ListSection<T, S> getSection(S sectionId) {
        for (ListSection<T, S> section : sections) {
            // The first section whose id equals sectionId is returned.
            if (section.getId().equals(sectionId)) return section;
        }
        throw new IllegalArgumentException(
                "Section with id [" + sectionId + "] does not exist.");
    }

    /**
     * For example, with headers shown, an expanded section with 2 items and a collapsed one with 3
     * before sectionIndex give (1+2)+(1+0) = 4.
     */
    public int getSectionOffset(int sectionIndex) {
        int offset = 0;
        for (int i = 0; i < sectionIndex; i++) {
            ListSection<T, S> section = sections.get(i);
            if (!section.hasItems()) continue;

            if (headersShown) offset++;
            offset += section.getItemCount();
        }
        return offset;
    }

    public boolean isSectionCollapsed(int sectionIndex) {
        // Indexes past the end count as collapsed.
        return sectionIndex >= sections.size() || sections.get(sectionIndex).isCollapsed();
    }

    public void moveItem(S moveFrom, S moveTo, T item) {
        int fromIndex = indexOfSection(moveFrom);
        int toIndex = indexOfSection(moveTo);
        ListSection<T, S> fromSection = sections.get(fromIndex);
        ListSection<T, S> toSection = sections.get(toIndex);

        // Without observers only the stored lists change, with no notifications at all.
        if (!observer.hasObservers()) {
            fromSection.removeItem(item);
            toSection.addItem(item);
            return;
        }

        boolean toHasItems = toSection.getItems().size() > 0;

        // Both sections are collapsed and stay non-empty, so only onDataChanged is sent.
        if (fromSection.getItems().size() > 1 && toHasItems && fromSection.isCollapsed() && toSection.isCollapsed()) {
            // Both sections are collapsed, no rows change
            fromSection.removeItem(item);
            toSection.addItem(item);
            observer.onDataChanged();
            return;
        }

        // With only empty sections in between, the single header and item row stay at the same
        // positions, so only the row after the header is reported changed.
        if (fromSection.getItems().size() == 1 && !fromSection.isCollapsed() && !toSection.isCollapsed() && !toHasItems) {

            // check that every section between the two is empty
            int minIndex = Math.min(fromIndex, toIndex);
            int maxIndex = Math.max(fromIndex, toIndex);

            int i;
            for (i = minIndex + 1; i < maxIndex; i++) {
                if (!sections.get(i).getItems().isEmpty()) break;
            }
            // i reaches maxIndex only when every section in between is empty.
            if (i >= maxIndex) {
                fromSection.removeItem(item);
                toSection.addItem(item);

                int offset = getSectionOffset(minIndex);
                // Include the header
                observer.notifyItemRangeChanged(offset + 1, 1);
                observer.onDataChanged();
                return;
            }
        }
        // move the item to the new section, removing it from the original.
        removeItem(moveFrom, item);
        addItem(moveTo, item);
        observer.onDataChanged();
    }

    public void removeItem(S sectionId, T item) {
        final int sectionIndex = indexOfSection(sectionId);
        ListSection<T, S> section = sections.get(sectionIndex);
        // The item leaves the list even when no observer is notified.
        final int itemIndex = section.removeItem(item);

        if (!observer.hasObservers()) return;
        // An item that was not found sends nothing.
        if (itemIndex < 0) return;
        int offset = getSectionOffset(sectionIndex);

        int remainingItems = section.getItems().size();
        // the last item is gone, so remove the header row (if shown) together with the item row
        // (if expanded)
        if (remainingItems == 0) {
            // For example, with headers shown and the section expanded, 2 rows are removed at
            // offset; if collapsed, only the header is removed.
            int itemCount = (headersShown ? 1 : 0) + (section.isCollapsed() ? 0 : 1);
            observer.notifyItemRangeRemoved(offset, itemCount);
        }
        // collapsed section, only update its header row
        else if (section.isCollapsed()) {
            observer.notifyItemRangeChanged(offset, 1);
        }
        // Standard removal, just remove the row and update the section
        else {
            observer.notifyItemRangeChanged(offset, 1);
            // For example, with offset 5, headers shown and itemIndex 2, row 8 is removed.
            observer.notifyItemRangeRemoved(offset + (headersShown ? 1 : 0) + itemIndex, 1);

            // True when the removed item was last; with headers shown, offset 5 and itemIndex 2,
            // row 7 holds the new last item.
            if (itemIndex == section.getItems().size()) {
                observer.notifyItemRangeChanged(offset + itemIndex, 1);
            }
        }
        observer.onDataChanged();
    }

    public void clearItems() {
        for (ListSection<T, S> section : sections) {
            // Sends no notifications; reload follows with notifyDataSetChanged.
            section.clear();
        }
    }

    public int indexOfSection(S sectionId) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId().equals(sectionId)) return i;
        }

        // Unknown ids fail here, before any list is touched.
        throw new IllegalArgumentException(
                "Section with id [" + sectionId + "] does not exist.");
    }

    public void setHeadersShown(boolean headersShown) {
        // Sends no notifications; every non-empty section gains or loses a row.
        this.headersShown = headersShown;
    }

    public void toggleSection(int sectionIndex) {
        // An out-of-range index is ignored.
        if (sectionIndex >= sections.size() || sectionIndex < 0) return;
        final ListSection<T, S> section = sections.get(sectionIndex);
        // Toggle the collapsed state on the section
        section.setCollapsed(!section.isCollapsed());

        // Computed after the toggle; only sections before this one count, and they are unchanged.
        int offset = getSectionOffset(sectionIndex);
        if (observer.hasObservers()) {
            if (section.isCollapsed()) {
                // Include header
                offset += headersShown ? 1 : 0;
                // Remove section from Recycler View
                observer.notifyItemRangeRemoved(offset, section.getItems().size());
            }
            else {
                // Include header
                offset += headersShown ? 1 : 0;
                // Add section to Recycler View
                observer.notifyItemRangeInserted(offset, section.getItems().size());
            }
            // Sent only when observers exist.
            observer.onDataChanged();
        }
    }
}
