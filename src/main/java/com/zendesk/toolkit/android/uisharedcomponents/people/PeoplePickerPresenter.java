/*
 * Mediates between the picker view and the people source. init loads people into the data holder
 * and hands that list to the view. search sends text either to filtering or to clearing, and the
 * select, clear and cancel actions each end by dismissing the view.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import kotlin.jvm.internal.Intrinsics;

public final class PeoplePickerPresenter {
    private final PeoplePickerDataHolder dataHolder;
    private final PeopleProvider peopleProvider;
    private final PeoplePickerView view;

    public PeoplePickerPresenter(PeoplePickerView view, PeopleProvider peopleProvider, PeoplePickerDataHolder dataHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(peopleProvider, "peopleProvider");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        this.view = view;
        this.peopleProvider = peopleProvider;
        this.dataHolder = dataHolder;
    }

    private final void notifyAndDismissPicker(Person personSelected) {
        // The listener receives the person before the dialog is asked to close.
        PeoplePickerView view = this.view;
        view.onPersonSelected(personSelected);
        view.dismissPicker();
    }

    public final void clearSearch() {
        this.view.cleaSearch();
    }

    public final void init(String emailSelected) {
        // Clearing before adding keeps a reused data holder from doubling its list when init runs
        // again.
        this.dataHolder.getPeople().clear();
        this.dataHolder.getPeople().addAll(this.peopleProvider.allPeople(emailSelected));
        this.view.setPeopleList(this.dataHolder.getPeople());
    }

    public final void onClickCancelButton() {
        this.view.dismissPicker();
    }

    public final void onClickClearButton() {
        // Passing null tells the listener that the choice was cleared rather than made.
        this.notifyAndDismissPicker(null);
    }

    public final void search(String constraint) {
        Intrinsics.checkNotNullParameter(constraint, "constraint");
        // The text is not trimmed: "" clears the filter, while " " or "ab" both filter.
        if (constraint.length() == 0) {
            this.view.cleaSearch();
        } else {
            this.view.filterPeopleSearchList(constraint);
        }
    }

    public final void selectPerson(Person person) {
        Intrinsics.checkNotNullParameter(person, "person");
        this.notifyAndDismissPicker(person);
    }
}
