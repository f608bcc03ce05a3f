package filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The chat-history filters chosen on the filter screen: an agent, a time range (start and end as
 * epoch millis, each optional) and a set of tags. Passed between the history list and the filter
 * screen as a Parcelable.
 */
public final class FilterSelection implements Parcelable {

    private final Person person;
    private final Long timeFilter;
    private final Long extraFilter;
    private final Set<String> selectedNames;

    /**
     * @param person        agent who served the chats, or null
     * @param timeFilter    start of the range in millis, or null
     * @param extraFilter   end of the range in millis, or null
     * @param selectedNames tags the chats must carry; null means none
     */
    public FilterSelection(Person person, Long timeFilter, Long extraFilter, Set<String> selectedNames) {
        this.person = person;
        this.timeFilter = timeFilter;
        this.extraFilter = extraFilter;
        this.selectedNames = selectedNames == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(selectedNames));
    }

    private FilterSelection(Parcel in) {
        this(in.<Person>readParcelable(Person.class.getClassLoader()),
                (Long) in.readValue(Long.class.getClassLoader()),
                (Long) in.readValue(Long.class.getClassLoader()),
                readTags(in));
    }

    private static Set<String> readTags(Parcel in) {
        List<String> tags = new ArrayList<>();
        in.readStringList(tags);
        return new LinkedHashSet<>(tags);
    }

    public Person getPerson() {
        return person;
    }

    /**
     * Start of the time range (dateFrom of the search), or null.
     */
    public Long getTimeFilter() {
        return timeFilter;
    }

    /**
     * End of the time range (dateTo of the search), or null.
     */
    public Long getExtraFilter() {
        return extraFilter;
    }

    public Set<String> getSelectedNames() {
        return selectedNames;
    }

    /**
     * Number of chosen filters: the agent, the time range (start and/or end) and each tag.
     */
    public int getSelectionCount() {
        int count = selectedNames.size();
        if (person != null) {
            count++;
        }
        if (timeFilter != null || extraFilter != null) {
            count++;
        }
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(person, flags);
        dest.writeValue(timeFilter);
        dest.writeValue(extraFilter);
        dest.writeStringList(new ArrayList<>(selectedNames));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterSelection> CREATOR = new Creator<FilterSelection>() {
        @Override
        public FilterSelection createFromParcel(Parcel in) {
            return new FilterSelection(in);
        }

        @Override
        public FilterSelection[] newArray(int size) {
            return new FilterSelection[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterSelection)) return false;
        FilterSelection that = (FilterSelection) o;
        return Objects.equals(person, that.person)
                && Objects.equals(timeFilter, that.timeFilter)
                && Objects.equals(extraFilter, that.extraFilter)
                && selectedNames.equals(that.selectedNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(person, timeFilter, extraFilter, selectedNames);
    }

    @Override
    public String toString() {
        return "FilterSelection(person=" + person + ", timeFilter=" + timeFilter + ", extraFilter="
                + extraFilter + ", selectedNames=" + selectedNames + ")";
    }
}
