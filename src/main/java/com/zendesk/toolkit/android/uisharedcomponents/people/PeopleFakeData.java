/*
 * Builds a fixed list of ten sample people once, when the class loads, with exactly one of them
 * marked selected.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import java.util.ArrayList;
import java.util.List;

public final class PeopleFakeData {

    public static final PeopleFakeData INSTANCE = new PeopleFakeData();
    public static final int INDEX_SELECTED = 4;

    private static final int PEOPLE_COUNT = 10;
    /**
     * This relies on INSTANCE being set first, which holds because it is declared above; the list
     * is then shared by every caller of getFAKE_DATA.
     */
    private static final List<Person> FAKE_DATA = INSTANCE.peopleList();

    private PeopleFakeData() {

    }

    private List<Person> peopleList() {
        List<Person> list = new ArrayList<>();
        // i runs from 1 to 10, so the indices passed are 0 to 9.
        for (int i = 1; i < PEOPLE_COUNT + 1; i++) {
            list.add(person(i - 1));
        }

        return list;
    }

    private Person person(int index) {
        return new Person("name_" + index, index + "email@mail.example", "url_" + index, index == INDEX_SELECTED);
    }

    public List<Person> getFAKE_DATA() {
        return FAKE_DATA;
    }
}
