/*
 * Assembles the people picker's object graph from a PeoplePickerFeatureModule and fills the
 * fragment's presenter field. Builder.build refuses to run without a module. The component then
 * wires three providers in dependency order, and inject pulls the presenter and assigns it. Each
 * provider is wrapped in DoubleCheck, so one component hands out a single view, data holder and
 * presenter however often they are requested.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerPeoplePickerFeatureComponent {
    private DaggerPeoplePickerFeatureComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private PeoplePickerFeatureModule peoplePickerFeatureModule;

        private Builder() {
        }

        public PeoplePickerFeatureComponent build() {
            // Throws, naming the module class, if peoplePickerFeatureModule was never called,
            // because nothing can be provided without the module.
            Preconditions.checkBuilderRequirement(this.peoplePickerFeatureModule, PeoplePickerFeatureModule.class);
            return new PeoplePickerFeatureComponentImpl(this.peoplePickerFeatureModule);
        }

        public Builder peoplePickerFeatureModule(PeoplePickerFeatureModule module) {
            // Rejects a null module here, so the failure does not wait until build.
            this.peoplePickerFeatureModule = Preconditions.checkNotNull(module);
            return this;
        }
    }

    private static final class PeoplePickerFeatureComponentImpl implements PeoplePickerFeatureComponent {
        private Provider<PeoplePickerDataHolder> provideDataHolderProvider;
        private Provider<PeoplePickerPresenter> providePresenterProvider;
        private Provider<PeoplePickerView> provideViewProvider;
        private final PeoplePickerFeatureComponentImpl peoplePickerFeatureComponentImpl = this;

        private PeoplePickerFeatureComponentImpl(PeoplePickerFeatureModule peoplePickerFeatureModule) {
            initialize(peoplePickerFeatureModule);
        }

        /**
         * The view and data holder providers must be set before the presenter factory is created,
         * because that factory captures both provider references.
         */
        private void initialize(PeoplePickerFeatureModule peoplePickerFeatureModule) {
            this.provideViewProvider = DoubleCheck.provider(PeoplePickerFeatureModule_ProvideViewFactory.create(peoplePickerFeatureModule));
            this.provideDataHolderProvider = DoubleCheck.provider(PeoplePickerFeatureModule_ProvideDataHolderFactory.create(peoplePickerFeatureModule));
            this.providePresenterProvider = DoubleCheck.provider(PeoplePickerFeatureModule_ProvidePresenterFactory.create(peoplePickerFeatureModule, this.provideViewProvider, this.provideDataHolderProvider));
        }

        private PeoplePickerDialogFragment injectPeoplePickerDialogFragment(PeoplePickerDialogFragment peoplePickerDialogFragment) {
            // The first get on the memoized presenter provider builds the presenter. That in turn
            // resolves the view and data holder, and later calls return the same presenter.
            PeoplePickerDialogFragment_MembersInjector.injectPresenter(peoplePickerDialogFragment, this.providePresenterProvider.get());
            return peoplePickerDialogFragment;
        }

        public void inject(PeoplePickerDialogFragment peoplePickerDialogFragment) {
            injectPeoplePickerDialogFragment(peoplePickerDialogFragment);
        }
    }
}
