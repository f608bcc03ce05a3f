/*
 * Supplies TagPickerPresenter instances: get reads a TagPickerView and a TagPickerDataHolder from
 * their providers and passes them, together with the module, to the static providePresenter.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TagPickerFeatureModule_ProvidePresenterFactory implements Factory<TagPickerPresenter> {
    private final TagPickerFeatureModule module;

    private final Provider<TagPickerView> viewProvider;

    private final Provider<TagPickerDataHolder> dataHolderProvider;

    @Override
    public TagPickerPresenter get() {
        // Both providers are read on every call, so the presenter receives whatever view and data
        // holder they supply at that moment.
        return providePresenter(module, viewProvider.get(), dataHolderProvider.get());
    }

    public TagPickerFeatureModule_ProvidePresenterFactory(TagPickerFeatureModule module, Provider<TagPickerView> viewProvider,
                                                          Provider<TagPickerDataHolder> dataHolderProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.dataHolderProvider = dataHolderProvider;
    }

    public static TagPickerFeatureModule_ProvidePresenterFactory create(TagPickerFeatureModule module, Provider<TagPickerView> viewProvider, Provider<TagPickerDataHolder> dataHolderProvider) {
        return new TagPickerFeatureModule_ProvidePresenterFactory(module, viewProvider, dataHolderProvider);
    }

    public static TagPickerPresenter providePresenter(TagPickerFeatureModule instance, TagPickerView view, TagPickerDataHolder dataHolder) {
        // checkNotNullFromProvides throws if the module method returns null; the module shown
        // always builds a new TagPickerPresenter.
        return Preconditions.checkNotNullFromProvides(instance.providePresenter(view, dataHolder));
    }
}
