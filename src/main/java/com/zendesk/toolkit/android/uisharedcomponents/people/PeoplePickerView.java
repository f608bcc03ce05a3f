/*
 * Operations the presenter uses to drive the picker screen: filtering, clearing, listing,
 * reporting a choice and closing.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import java.util.List;

public interface PeoplePickerView {
    void cleaSearch();

    void dismissPicker();

    void filterPeopleSearchList(String filterText);

    void onPersonSelected(Person selectedPerson);

    void setPeopleList(List<Person> list);
}
