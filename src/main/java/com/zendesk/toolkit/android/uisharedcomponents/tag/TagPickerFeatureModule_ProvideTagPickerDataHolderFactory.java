/*
 * Supplies TagPickerDataHolder: get delegates to the module, which looks the view model up through
 * ViewModelProviders on the module's fragment. Repeated calls for the same fragment return the
 * view model already stored for it.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TagPickerFeatureModule_ProvideTagPickerDataHolderFactory implements Factory<TagPickerDataHolder> {
    private final TagPickerFeatureModule module;

    @Override
    public TagPickerDataHolder get() {
        return provideTagPickerDataHolder(module);
    }

    public TagPickerFeatureModule_ProvideTagPickerDataHolderFactory(TagPickerFeatureModule module) {

        this.module = module;
    }

    public static TagPickerFeatureModule_ProvideTagPickerDataHolderFactory create(TagPickerFeatureModule module) {
        return new TagPickerFeatureModule_ProvideTagPickerDataHolderFactory(module);
    }

    public static TagPickerDataHolder provideTagPickerDataHolder(TagPickerFeatureModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideTagPickerDataHolder());
    }
}
