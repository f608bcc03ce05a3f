/*
 * Builds presenters from the module, resolving the view and data holder through their own
 * providers on each get. Holding providers rather than values lets the component create this
 * factory before either dependency exists. The presenter is therefore built only when it is first
 * requested.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PeoplePickerFeatureModule_ProvidePresenterFactory implements Factory<PeoplePickerPresenter> {
    private final Provider<PeoplePickerDataHolder> dataHolderProvider;
    private final PeoplePickerFeatureModule module;
    private final Provider<PeoplePickerView> viewProvider;

    public PeoplePickerFeatureModule_ProvidePresenterFactory(PeoplePickerFeatureModule peoplePickerFeatureModule, Provider<PeoplePickerView> viewRef, Provider<PeoplePickerDataHolder> dataHolderRef) {
        this.module = peoplePickerFeatureModule;
        this.viewProvider = viewRef;
        this.dataHolderProvider = dataHolderRef;
    }

    public static PeoplePickerFeatureModule_ProvidePresenterFactory create(PeoplePickerFeatureModule peoplePickerFeatureModule, Provider<PeoplePickerView> viewRef, Provider<PeoplePickerDataHolder> dataHolderRef) {
        return new PeoplePickerFeatureModule_ProvidePresenterFactory(peoplePickerFeatureModule, viewRef, dataHolderRef);
    }

    public static PeoplePickerPresenter providePresenter(PeoplePickerFeatureModule peoplePickerFeatureModule, PeoplePickerView peoplePickerView, PeoplePickerDataHolder peoplePickerDataHolder) {
        // Throws if the module returns null, so a presenter obtained here is never null.
        return Preconditions.checkNotNullFromProvides(peoplePickerFeatureModule.providePresenter(peoplePickerView, peoplePickerDataHolder));
    }

    public PeoplePickerPresenter get() {
        // Resolves the view first and then the data holder, matching providePresenter's parameter
        // order. Each call yields a new presenter unless the factory is wrapped, as the component
        // does with DoubleCheck.
        return providePresenter(this.module, this.viewProvider.get(), this.dataHolderProvider.get());
    }
}
