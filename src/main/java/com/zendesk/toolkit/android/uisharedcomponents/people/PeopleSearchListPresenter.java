/*
 * Keeps the people behind a searchable list and the query in force. people is the full set and
 * peopleSearchResults is what the list shows. setPeople and clearFilter reset the shown list to
 * the full set. filterList computes matches without changing what is shown, and
 * publishFilterResults then replaces the shown list.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class PeopleSearchListPresenter {

    private final ArrayList<Person> people;
    private final ArrayList<Person> peopleSearchResults;
    private String searchQuery;

    // region Constructors

    public PeopleSearchListPresenter(@NonNull ArrayList<Person> people, @NonNull ArrayList<Person> peopleSearchResults) {
        this.people = people;
        this.peopleSearchResults = peopleSearchResults;
        this.searchQuery = "";
    }

    public PeopleSearchListPresenter() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    // endregion

    // region Helper methods

    public void clearFilter() {
        searchQuery = "";
        peopleSearchResults.clear();
        peopleSearchResults.addAll(people);
    }

    @NonNull
    public List<Person> filterList(@NonNull String constraint) {
        // The query is lowercased and stored, and each name and e-mail is lowercased too, so
        // matching ignores case. For example, "Ann" keeps people named "Joanne" or "Hannah". An
        // empty query keeps everyone.
        searchQuery = constraint.toLowerCase();
        // Matching always scans the full list, so a longer query is not limited to the previous
        // results.
        List<Person> sourceList = people;
        List<Person> filteredList = new ArrayList<>(sourceList.size());
        for (Person item: sourceList) {
            if ((StringsKt.contains(item.getName().toLowerCase(), searchQuery, false))
                    || (StringsKt.contains(item.getEmail().toLowerCase(), searchQuery, false))) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    @NonNull
    public Person getPerson(int position) {
        return peopleSearchResults.get(position);
    }

    @NonNull
    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(@NonNull String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public int getItemCount() {
        return peopleSearchResults.size();
    }

    public void publishFilterResults(Object values) {
        peopleSearchResults.clear();
        // Anything that is not a list, null included, leaves the shown list empty.
        if ((values instanceof List<?>)) {
            // keep only the Person entries of the filtered values
            List<Person> persons = new ArrayList<>();
            for (Object value : (List<?>) values) {
                if (value instanceof Person) {
                    persons.add((Person) value);
                }
            }
            peopleSearchResults.addAll(persons);
        }
    }

    public void setPeople(@NonNull List<Person> people) {
        this.people.clear();
        this.people.addAll(people);
        peopleSearchResults.clear();
        peopleSearchResults.addAll(people);
    }

    // endregion
}
