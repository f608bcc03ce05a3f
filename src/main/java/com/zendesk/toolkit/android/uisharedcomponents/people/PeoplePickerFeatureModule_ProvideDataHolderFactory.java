/*
 * Exposes the module's provideDataHolder as a Factory and rejects a null result. The component
 * wraps this factory in DoubleCheck, so the lookup runs once per component.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PeoplePickerFeatureModule_ProvideDataHolderFactory implements Factory<PeoplePickerDataHolder> {
    private final PeoplePickerFeatureModule module;

    public PeoplePickerFeatureModule_ProvideDataHolderFactory(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        this.module = peoplePickerFeatureModule;
    }

    public static PeoplePickerFeatureModule_ProvideDataHolderFactory create(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        return new PeoplePickerFeatureModule_ProvideDataHolderFactory(peoplePickerFeatureModule);
    }

    public static PeoplePickerDataHolder provideDataHolder(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        // Throws if the module returns null, so callers never receive a null data holder.
        return Preconditions.checkNotNullFromProvides(peoplePickerFeatureModule.provideDataHolder());
    }

    public PeoplePickerDataHolder get() {
        // Runs the module lookup on every call; any caching comes from the wrapper around this
        // factory.
        return provideDataHolder(this.module);
    }
}
