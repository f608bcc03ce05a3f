/*
 * Tests SectionManager's row layout, which maps sections and their items to flat list rows.
 * Sections keep the order of the id list, and items within one are sorted by the comparator. An
 * empty section takes no rows at all; a collapsed one keeps only its header. Every add, move and
 * remove must be reported to the observer, so a counter fed only by insert and remove notices
 * always equals getRowCount.
 */
package zopim.ui.sections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The row layout the visitor and chat lists rest on: sections in their order, items sorted. */
public class SectionRowsTest {

    /** A list that only knows its rows from the notices, as RecyclerView does. */
    private static final class Notices implements DataObserver {
        /**
         * Row count as seen from notices alone: inserts add, removes subtract; changed-range
         * notices leave it alone.
         */
        int rows;

        @Override
        public void onDataChanged() {
        }

        @Override
        public boolean hasObservers() {
            return true;
        }

        @Override
        public void notifyItemRangeChanged(int positionStart, int itemCount) {
        }

        @Override
        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            rows += itemCount;
        }

        @Override
        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            rows -= itemCount;
        }
    }

    private final Notices list = new Notices();
    /**
     * Sections appear in this list's order; natural order sorts each section's items ascending.
     */
    private final SectionManager<Integer, String> sections =
            new SectionManager<>(Arrays.asList("incoming", "served", "online"), list, Comparator.<Integer>naturalOrder());

    /** Each row: the section id for a header row, section id plus item for an item row. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sections.getRowCount(); i++) {
            BaseListAdapter.Row row = sections.getRow(i);
            // row.section indexes the same id list the manager was built with.
            ListSection<Integer, String> section = sections.getSection(Arrays.asList("incoming", "served", "online").get(row.section));
            // Type 2 marks a header row; otherwise row.position indexes the section's sorted
            // items.
            out.add(row.type == 2 ? section.getId() : section.getId() + " " + section.getItems().get(row.position));
        }
        return out;
    }

    @Test
    public void headersThenSortedItemsAndEmptySectionsTakeNoRows() {
        // Items added as 9, 3, 7 come out 3, 7, 9, and served, still empty, has no header.
        sections.addItems("online", Arrays.asList(9, 3, 7));
        sections.addItems("incoming", Arrays.asList(5, 1));
        assertEquals(Arrays.asList("incoming", "incoming 1", "incoming 5", "online", "online 3", "online 7", "online 9"), rows());

        // Collapsing section 0 keeps its header and hides its items; the second toggle opens it
        // again.
        sections.toggleSection(0);
        assertEquals(Arrays.asList("incoming", "online", "online 3", "online 7", "online 9"), rows());
        sections.toggleSection(0);

        sections.setHeadersShown(false);
        assertEquals(Arrays.asList("incoming 1", "incoming 5", "online 3", "online 7", "online 9"), rows());
    }

    @Test
    public void addsMovesAndRemovesTellTheListEveryRow() {
        sections.addItem("online", 4);
        sections.addItem("online", 2);
        sections.addItem("online", 8);
        sections.addItem("incoming", 6);
        assertEquals(Arrays.asList("incoming", "incoming 6", "online", "online 2", "online 4", "online 8"), rows());
        assertEquals(sections.getRowCount(), list.rows);

        // Moving 6 out of incoming leaves it empty, so its header goes too, and served gains a
        // header above its sorted items.
        sections.moveItem("online", "served", 4);
        sections.moveItem("incoming", "served", 6);
        assertEquals(Arrays.asList("served", "served 4", "served 6", "online", "online 2", "online 8"), rows());
        assertEquals(sections.getRowCount(), list.rows);

        // Changes made while served is collapsed stay hidden; after reopening, 5 shows in sorted
        // place and the notice count still matches.
        sections.toggleSection(1);
        sections.removeItem("online", 8);
        sections.addItem("served", 5);
        sections.toggleSection(1);
        assertEquals(Arrays.asList("served", "served 4", "served 5", "served 6", "online", "online 2"), rows());
        assertEquals(sections.getRowCount(), list.rows);

        // Removing online's last item removes its header row as well.
        sections.removeItem("online", 2);
        assertEquals(Arrays.asList("served", "served 4", "served 5", "served 6"), rows());
        assertEquals(sections.getRowCount(), list.rows);
    }
}
