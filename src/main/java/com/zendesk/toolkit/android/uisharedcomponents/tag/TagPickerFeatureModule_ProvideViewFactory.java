/*
 * Exposes the module's fragment as the TagPickerView: every get returns that same fragment
 * instance, so the presenter calls back into the dialog that built the component.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TagPickerFeatureModule_ProvideViewFactory implements Factory<TagPickerView> {
    private final TagPickerFeatureModule module;

    @Override
    public TagPickerView get() {
        return provideView(module);
    }

    public TagPickerFeatureModule_ProvideViewFactory(TagPickerFeatureModule module) {

        this.module = module;
    }

    public static TagPickerFeatureModule_ProvideViewFactory create(TagPickerFeatureModule module) {
        return new TagPickerFeatureModule_ProvideViewFactory(module);
    }

    public static TagPickerView provideView(TagPickerFeatureModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideView());
    }
}
