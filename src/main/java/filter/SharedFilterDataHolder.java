/*
 * ViewModel that keeps the filter screen's in-progress choice across configuration changes. Dates
 * are kept as Date objects for the fragments and converted to and from epoch millis only in init
 * and toSelection. init must run before the presenter reads getInitialSelection, and the
 * initialized flag lets a recreated screen skip it. clear resets only the pending choice; the
 * initial selection and the flag stay as they are.
 */
package filter;

import androidx.lifecycle.ViewModel;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Activity-scoped holder of the filter screen's pending selection, shared by the agent, date-range
 * and tag fragments and read by the screen's presenter. Also remembers the selection the screen
 * was opened with.
 */
public final class SharedFilterDataHolder extends ViewModel {

    private Person personSelected;
    private Date startDate;
    private Date endDate;
    /**
     * Starts empty rather than null, so callers can add tags without a null check.
     */
    private Set<String> selectedTags = new LinkedHashSet<>();

    private boolean initialized;
    private FilterSelection initialSelection;

    public Person getPersonSelected() {
        return personSelected;
    }

    public void setPersonSelected(Person personSelected) {
        this.personSelected = personSelected;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Never null; empty when no tag is chosen.
     */
    public Set<String> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(Set<String> selectedTags) {
        // Null becomes a new empty set, so getSelectedTags stays non-null. A non-null set is
        // stored as it is, not copied, so later changes to it show up here.
        this.selectedTags = selectedTags != null ? selectedTags : new LinkedHashSet<String>();
    }

    /**
     * True once the screen loaded its starting selection; a recreated screen keeps the pending one.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public FilterSelection getInitialSelection() {
        return initialSelection;
    }

    /**
     * Starts the pending selection from the one the screen was opened with (null: nothing chosen).
     */
    public void init(FilterSelection selection) {
        initialized = true;
        initialSelection = selection;
        personSelected = selection != null ? selection.getPerson() : null;
        // A millis value becomes a new Date. A missing selection or a missing start gives null;
        // the end date on the next line works the same way.
        startDate = selection != null && selection.getDateFrom() != null ? new Date(selection.getDateFrom()) : null;
        endDate = selection != null && selection.getDateTo() != null ? new Date(selection.getDateTo()) : null;
        // Copied into a new mutable set, because FilterSelection's tags are unmodifiable and the
        // fragments edit this one.
        selectedTags = selection != null ? new LinkedHashSet<>(selection.getTags()) : new LinkedHashSet<String>();
    }

    public void clear() {
        personSelected = null;
        startDate = null;
        endDate = null;
        // Builds a new set instead of emptying the old one, so a set handed out earlier keeps its
        // contents.
        selectedTags = new LinkedHashSet<>();
    }

    /**
     * The pending selection as a FilterSelection.
     */
    public FilterSelection toSelection() {
        // The FilterSelection constructor copies selectedTags, so later edits here don't change
        // the returned snapshot.
        return new FilterSelection(personSelected,
                startDate != null ? startDate.getTime() : null,
                endDate != null ? endDate.getTime() : null,
                selectedTags);
    }
}
