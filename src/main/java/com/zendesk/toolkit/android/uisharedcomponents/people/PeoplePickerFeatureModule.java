/*
 * Supplies the picker's view, data holder and presenter from one fragment and one people provider.
 * The fragment itself serves as the view, and the data holder is taken from the fragment's
 * ViewModel store. The presenter is built from both, plus the provider.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.Intrinsics;

public final class PeoplePickerFeatureModule {
    private final PeoplePickerDialogFragment fragment;
    private final PeopleProvider peopleProvider;

    public PeoplePickerFeatureModule(PeoplePickerDialogFragment fragment, PeopleProvider peopleProvider) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(peopleProvider, "peopleProvider");
        this.fragment = fragment;
        this.peopleProvider = peopleProvider;
    }

    @PeoplePickerScope
    public final PeoplePickerDataHolder provideDataHolder() {
        // Returns the data holder kept for this fragment by its ViewModel store. Repeated lookups
        // for the same fragment therefore give the same object, and it outlives configuration
        // changes.
        return ViewModelProviders.of(this.fragment).get(PeoplePickerDataHolder.class);
    }

    @PeoplePickerScope
    public final PeoplePickerPresenter providePresenter(PeoplePickerView view, PeoplePickerDataHolder dataHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        return new PeoplePickerPresenter(view, this.peopleProvider, dataHolder);
    }

    @PeoplePickerScope
    public final PeoplePickerView provideView() {
        // The fragment implements PeoplePickerView, so every presenter call to the view lands back
        // on this fragment.
        return this.fragment;
    }
}
