package com.zendesk.toolkit.android.uisharedcomponents.tag;

import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds one fragment instance as both the view and the ViewModel owner for the picker graph.
 */
public final class TagPickerFeatureModule {
    private final TagPickerDialogFragment fragment;

    /**
     * Constructor with the fragment to be used in the module injectables
     */
    public TagPickerFeatureModule(TagPickerDialogFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    /**
     * Creates a {@link TagPickerPresenter}
     */
    @TagPickerScope
    public final TagPickerPresenter providePresenter(TagPickerView view, TagPickerDataHolder dataHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        return new TagPickerPresenter(view, dataHolder);
    }

    /**
     * Creates a {@link TagPickerDataHolder}
     */
    @TagPickerScope
    public final TagPickerDataHolder provideTagPickerDataHolder() {
        // The data holder is a ViewModel tied to this fragment. It survives configuration changes
        // even though the presenter and the module are rebuilt with the fragment.
        return ViewModelProviders.of(fragment).get(TagPickerDataHolder.class);
    }

    /**
     * Provides {@link TagPickerDialogFragment} as TagPickerView
     */
    @TagPickerScope
    public final TagPickerView provideView() {
        // The presenter gets the fragment itself as its view, so the presenter's view calls touch
        // the fragment's views directly.
        return fragment;
    }
}
