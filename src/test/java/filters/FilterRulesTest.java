/*
 * Tests the history filter rules against the real presenters, with plain collecting views standing
 * in for the UI. The date range presenter pushes every state model into a list, whose last entry
 * is the current screen. Every filter part is written into one SharedFilterDataHolder, which
 * FilterListPresenter compares with the selection it was opened with, showing or hiding apply and
 * clear. It turns the holder into a FilterSelection on apply. A selection also has to survive a
 * Parcel round trip intact.
 */
package filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import filter.FilterSelection;
import filter.SharedFilterDataHolder;
import ui.daterange.DatePickedState;
import ui.daterange.DateRangeDataHolder;
import ui.daterange.DateRangePopupScreenModel;
import ui.daterange.DateRangePresenter;
import ui.daterange.DateRangeState;
import ui.daterange.DateRangeStateModel;
import ui.daterange.DateRangeView;

/** The history filter rules: date range bounds, and how the filter screen merges, applies and clears a selection. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    private static final Person BOB = new Person("Bob B", "bob@x.test", "", false);

    @Test
    public void dateRangeBoundsAndPicks() {
        // The view is shown::add, so every model the presenter emits is appended; the last element
        // is what the screen shows now.
        List<DateRangeStateModel> shown = new ArrayList<>();
        SharedFilterDataHolder shared = new SharedFilterDataHolder();
        DateRangePresenter presenter = new DateRangePresenter(shown::add, new DateRangeDataHolder(), shared);
        // The end is 300000000 ms after the start, so the pair forms a valid range.
        Date start = new Date(1700000000000L), end = new Date(1700300000000L);

        // The start popup's max is "now", so it is checked to lie between the time before the call
        // and the time after.
        long before = System.currentTimeMillis();
        presenter.showStartDatePopup();
        DateRangePopupScreenModel popup = popup(shown, DateRangeState.POPUP_START_DATE);
        assertNull("no lower bound for the start", popup.getMinDate());
        assertTrue("the start is not after now", popup.getMaxDate().getTime() >= before
                && popup.getMaxDate().getTime() <= System.currentTimeMillis());

        // Once an end is picked, the start popup's max becomes that end instead of now.
        presenter.onDatePicked(DateRangeView.Endpoint.END, end);
        presenter.showStartDatePopup();
        assertEquals("the start is not after the end", end, popup(shown, DateRangeState.POPUP_START_DATE).getMaxDate());
        presenter.onDatePicked(DateRangeView.Endpoint.START, start);
        presenter.showEndDatePopup();
        popup = popup(shown, DateRangeState.POPUP_END_DATE);
        assertEquals("the end is not before the start", start, popup.getMinDate());
        assertEquals(end, popup.getCurrent());
        assertTrue("the end is not after now", popup.getMaxDate().getTime() >= before);
        assertEquals(start, shared.getStartDate());
        assertEquals(end, shared.getEndDate());
        // The last model is the end popup just opened, so the one before it is the
        // START_DATE_PICKED emitted by picking the start.
        assertEquals(DateRangeState.START_DATE_PICKED, shown.get(shown.size() - 2).getState());
        assertTrue(shown.get(shown.size() - 2).getScreenModel() instanceof DatePickedState);

        // Clearing the start emits START_DATE_CLEARED and nulls it in the shared holder. The end
        // popup then has no lower bound, and the selection keeps only dateTo.
        presenter.onClear(DateRangeView.Endpoint.START);
        assertEquals(DateRangeState.START_DATE_CLEARED, shown.get(shown.size() - 1).getState());
        assertNull(shared.getStartDate());
        presenter.showEndDatePopup();
        assertNull("no start, no lower bound", popup(shown, DateRangeState.POPUP_END_DATE).getMinDate());
        assertEquals(Long.valueOf(end.getTime()), shared.toSelection().getDateTo());
        assertNull(shared.toSelection().getDateFrom());
    }

    @Test
    public void selectionMergesAppliesAndClears() {
        RecordingView view = new RecordingView();
        SharedFilterDataHolder shared = new SharedFilterDataHolder();
        FilterListPresenter presenter = new FilterListPresenter(view, shared);
        // A null initial selection means nothing was applied before; onMenuCreated is where apply
        // and clear first get their visibility.
        presenter.init(null);
        presenter.onMenuCreated();
        assertFalse("nothing chosen: no apply", view.apply);
        assertFalse(view.clear);

        // each filter fragment writes its part to the shared holder
        shared.setPersonSelected(BOB);
        shared.setSelectedTags(new LinkedHashSet<>(Arrays.asList("vip", "bug")));
        shared.setStartDate(new Date(1700000000000L));
        // reset re-reads the shared holder; with any part chosen, both apply and clear show.
        presenter.reset();
        assertTrue(view.apply && view.clear);
        // While loading, apply is hidden whatever the selection is.
        presenter.setLoading(true);
        assertFalse("no apply while loading", view.apply);
        presenter.setLoading(false);
        presenter.applyFilters();
        FilterSelection merged = new FilterSelection(BOB, 1700000000000L, null, new LinkedHashSet<>(Arrays.asList("vip", "bug")));
        assertEquals(merged, view.applied);
        // The count is 4: one agent, one date range, and one per tag (two).
        assertEquals("agent, date range, two tags", 4, merged.getSelectionCount());

        // reopened with that selection: unchanged until something changes; a recreated screen keeps its pending change
        view = new RecordingView();
        shared = new SharedFilterDataHolder();
        presenter = new FilterListPresenter(view, shared);
        // A fresh holder opened with merged matches it, so apply stays hidden; clear shows because
        // the selection is not empty.
        presenter.init(merged);
        presenter.onMenuCreated();
        assertFalse("unchanged: no apply", view.apply);
        assertTrue(view.clear);
        shared.setSelectedTags(new LinkedHashSet<>(Arrays.asList("vip")));
        // A new presenter over the same holder keeps the tag change made there: init(merged) shows
        // apply and leaves the tags as just vip.
        presenter = new FilterListPresenter(view, shared);
        presenter.init(merged);
        assertTrue("changed: apply", view.apply);
        assertEquals(Arrays.asList("vip"), new ArrayList<>(shared.getSelectedTags()));

        // removing every part and applying counts as clearing; so does the clear item
        shared.setPersonSelected(null);
        shared.setSelectedTags(null);
        shared.setStartDate(null);
        presenter.reset();
        assertTrue(view.apply);
        // With every part removed, applying reports onFiltersCleared instead of onFiltersApplied.
        presenter.applyFilters();
        assertTrue(view.cleared);
        assertNull(view.applied);
        // The flag is reset so only clearFilters can set it again. Clearing also empties the
        // holder, leaving a count of 0.
        view.cleared = false;
        shared.setPersonSelected(BOB);
        presenter.clearFilters();
        assertTrue(view.cleared);
        assertNull(shared.getPersonSelected());
        assertEquals(0, shared.toSelection().getSelectionCount());
    }

    @Test
    public void selectionTravelsInAParcel() {
        FilterSelection selection = new FilterSelection(BOB, 1700000000000L, null, new LinkedHashSet<>(Arrays.asList("vip", "bug")));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(selection, 0);
        // The read position must go back to 0, or readParcelable would start after the written
        // data.
        parcel.setDataPosition(0);
        FilterSelection back = parcel.readParcelable(FilterSelection.class.getClassLoader());
        parcel.recycle();
        assertEquals(selection, back);
        assertEquals("Bob B", back.getPerson().getName());
        assertNull(back.getDateTo());
        // Tag order survives the parcel: the LinkedHashSet was filled vip, bug.
        assertEquals(Arrays.asList("vip", "bug"), new ArrayList<>(back.getTags()));
    }

    /**
     * Fails unless the latest model is in the expected state, then returns its screen model as a
     * popup model.
     */
    private static DateRangePopupScreenModel popup(List<DateRangeStateModel> shown, DateRangeState state) {
        DateRangeStateModel last = shown.get(shown.size() - 1);
        assertEquals(state, last.getState());
        return (DateRangePopupScreenModel) last.getScreenModel();
    }

    /**
     * Keeps only the last effect of each call: booleans for apply and clear visibility and for a
     * clear, and the last applied selection.
     */
    private static final class RecordingView implements FilterListView {
        boolean apply, clear, cleared;
        FilterSelection applied;

        @Override public void showApplyButton() { apply = true; }
        @Override public void hideApplyButton() { apply = false; }
        @Override public void showClearMenuItem() { clear = true; }
        @Override public void hideClearMenuItem() { clear = false; }
        @Override public void onFiltersApplied(FilterSelection filterSelection) { applied = filterSelection; }
        @Override public void onFiltersCleared() { cleared = true; }
    }
}
