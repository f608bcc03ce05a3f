/*
 * Exposes the module's provideView as a Factory. The result is the fragment passed to the module,
 * and a null is rejected.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PeoplePickerFeatureModule_ProvideViewFactory implements Factory<PeoplePickerView> {
    private final PeoplePickerFeatureModule module;

    public PeoplePickerFeatureModule_ProvideViewFactory(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        this.module = peoplePickerFeatureModule;
    }

    public static PeoplePickerFeatureModule_ProvideViewFactory create(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        return new PeoplePickerFeatureModule_ProvideViewFactory(peoplePickerFeatureModule);
    }

    public static PeoplePickerView provideView(PeoplePickerFeatureModule peoplePickerFeatureModule) {
        // Throws if the module returns null, so the presenter never gets a null view.
        return Preconditions.checkNotNullFromProvides(peoplePickerFeatureModule.provideView());
    }

    public PeoplePickerView get() {
        // Calls the module anew each time; the component's DoubleCheck wrapper keeps a single
        // result.
        return provideView(this.module);
    }
}
