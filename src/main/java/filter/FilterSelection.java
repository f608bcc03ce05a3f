/*
 * Immutable snapshot of the history filters, passed between screens as a Parcelable. The
 * constructor copies tags into an unmodifiable insertion-ordered set, so the caller's later edits
 * don't reach it. writeToParcel and the Parcel constructor must use the same order: person,
 * dateFrom, dateTo, tags. getSelectionCount is what the filter screen uses to decide on Apply and
 * Clear.
 */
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
    private final Long dateFrom;
    private final Long dateTo;
    private final Set<String> tags;

    /**
     * @param person   agent who served the chats, or null
     * @param dateFrom start of the range in millis, or null
     * @param dateTo   end of the range in millis, or null
     * @param tags     tags the chats must carry; null means none
     */
    public FilterSelection(Person person, Long dateFrom, Long dateTo, Set<String> tags) {
        this.person = person;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        // Null becomes the shared empty set, so tags is never null. A non-null set is copied into
        // a LinkedHashSet, which keeps the caller's iteration order and breaks the link to their
        // set.
        this.tags = tags == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    private FilterSelection(Parcel in) {
        // Reads back in exactly the order writeToParcel wrote. readValue restores a null date as
        // null.
        this(in.<Person>readParcelable(Person.class.getClassLoader()),
                (Long) in.readValue(Long.class.getClassLoader()),
                (Long) in.readValue(Long.class.getClassLoader()),
                readTags(in));
    }

    /**
     * readStringList fills an existing list, so an empty one is passed in. The LinkedHashSet keeps
     * the written order and drops any duplicates.
     */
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
    public Long getDateFrom() {
        return dateFrom;
    }

    /**
     * End of the time range (dateTo of the search), or null.
     */
    public Long getDateTo() {
        return dateTo;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Number of chosen filters: the agent, the time range (start and/or end) and each tag.
     */
    public int getSelectionCount() {
        // Example: an agent, only dateTo set, and tags {vip, urgent} gives 2 + 1 + 1 = 4. A range
        // with both ends set still counts once.
        int count = tags.size();
        if (person != null) {
            count++;
        }
        if (dateFrom != null || dateTo != null) {
            count++;
        }
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(person, flags);
        // writeValue rather than writeLong, because either date may be null.
        dest.writeValue(dateFrom);
        dest.writeValue(dateTo);
        // The tags go out as a list in set order, and readTags rebuilds the set from it.
        dest.writeStringList(new ArrayList<>(tags));
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, hence 0.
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
        // tags is never null, so it is compared directly; the other fields use the null-tolerant
        // Objects.equals. Tag sets compare without regard to order.
        return Objects.equals(person, that.person)
                && Objects.equals(dateFrom, that.dateFrom)
                && Objects.equals(dateTo, that.dateTo)
                && tags.equals(that.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(person, dateFrom, dateTo, tags);
    }

    @Override
    public String toString() {
        return "FilterSelection(person=" + person + ", timeFilter=" + dateFrom + ", extraFilter="
                + dateTo + ", selectedNames=" + tags + ")";
    }
}
