/*
 * Source of the people to list; receives the preselected email, which may be null.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import java.util.List;

public interface PeopleProvider {
    List<Person> allPeople(String emailSelected);
}
