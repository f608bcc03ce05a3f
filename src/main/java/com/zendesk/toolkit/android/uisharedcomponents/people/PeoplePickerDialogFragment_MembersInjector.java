/*
 * Writes a presenter into the fragment's public presenter field. It does so either from a held
 * provider, through injectMembers, or from a value passed to the static injectPresenter, which is
 * the form the component uses.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PeoplePickerDialogFragment_MembersInjector implements MembersInjector<PeoplePickerDialogFragment> {
    private final Provider<PeoplePickerPresenter> presenterProvider;

    public PeoplePickerDialogFragment_MembersInjector(Provider<PeoplePickerPresenter> presenterRef) {
        this.presenterProvider = presenterRef;
    }

    public static MembersInjector<PeoplePickerDialogFragment> create(Provider<PeoplePickerPresenter> presenterRef) {
        return new PeoplePickerDialogFragment_MembersInjector(presenterRef);
    }

    public static void injectPresenter(PeoplePickerDialogFragment peoplePickerDialogFragment, PeoplePickerPresenter peoplePickerPresenter) {
        // A plain field assignment, so it depends on presenter staying accessible from this
        // package.
        peoplePickerDialogFragment.presenter = peoplePickerPresenter;
    }

    public void injectMembers(PeoplePickerDialogFragment peoplePickerDialogFragment) {
        // Each call asks the provider again; whether that yields a new presenter depends on the
        // provider passed in.
        injectPresenter(peoplePickerDialogFragment, this.presenterProvider.get());
    }
}
