/*
 * Sets the presenter on a TagPickerDialogFragment: injectMembers takes one presenter from
 * presenterProvider per call and passes it to injectPresenter, which writes the fragment's public
 * field directly. The static create and injectPresenter methods let the same steps run without
 * keeping an injector instance.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TagPickerDialogFragment_MembersInjector implements MembersInjector<TagPickerDialogFragment> {
    private final Provider<TagPickerPresenter> presenterProvider;

    @Override
    public void injectMembers(TagPickerDialogFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public TagPickerDialogFragment_MembersInjector(Provider<TagPickerPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TagPickerDialogFragment> create(Provider<TagPickerPresenter> presenterProvider) {
        return new TagPickerDialogFragment_MembersInjector(presenterProvider);
    }

    public static void injectPresenter(TagPickerDialogFragment instance, TagPickerPresenter presenter) {
        instance.presenter = presenter;
    }
}
