/*
 * Builds the tag picker's dependency graph from a TagPickerFeatureModule and injects a presenter
 * into TagPickerDialogFragment. The builder must receive the module before build. The component
 * then wires the module's view, data holder and presenter factories into caching providers, and
 * inject hands the fragment its presenter.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerTagPickerFeatureComponent {
  private DaggerTagPickerFeatureComponent() {
  }

  public static DaggerTagPickerFeatureComponent.Builder builder() {
    return new DaggerTagPickerFeatureComponent.Builder();
  }

  private static final class TagPickerFeatureComponentImpl implements TagPickerFeatureComponent {
    private Provider<TagPickerView> provideViewProvider;

    private Provider<TagPickerDataHolder> provideTagPickerDataHolderProvider;

    private Provider<TagPickerPresenter> providePresenterProvider;

    private final TagPickerFeatureComponentImpl tagPickerFeatureComponentImpl = this;

    private TagPickerFeatureComponentImpl(TagPickerFeatureModule tagPickerFeatureModuleParam) {
      initialize(tagPickerFeatureModuleParam);

    }

    private void initialize(final TagPickerFeatureModule tagPickerFeatureModuleParam) {
      // DoubleCheck makes each provider create its value once and return that same instance for
      // the life of this component, so repeated inject calls share one presenter, view and data
      // holder.
      this.provideViewProvider = DoubleCheck.provider(TagPickerFeatureModule_ProvideViewFactory.create(tagPickerFeatureModuleParam));
      this.provideTagPickerDataHolderProvider = DoubleCheck.provider(TagPickerFeatureModule_ProvideTagPickerDataHolderFactory.create(tagPickerFeatureModuleParam));
      // Created last because its factory takes the two providers above; built any earlier, it
      // would receive nulls.
      this.providePresenterProvider = DoubleCheck.provider(TagPickerFeatureModule_ProvidePresenterFactory.create(tagPickerFeatureModuleParam, provideViewProvider, provideTagPickerDataHolderProvider));
    }

    private TagPickerDialogFragment injectTagPickerDialogFragment(TagPickerDialogFragment instance) {
      TagPickerDialogFragment_MembersInjector.injectPresenter(instance, providePresenterProvider.get());
      return instance;
    }

    @Override
    public void inject(TagPickerDialogFragment fragment) {
      injectTagPickerDialogFragment(fragment);
    }
  }

  public static final class Builder {
    private TagPickerFeatureModule tagPickerFeatureModule;

    private Builder() {
    }

    public DaggerTagPickerFeatureComponent.Builder tagPickerFeatureModule(
        TagPickerFeatureModule tagPickerFeatureModule) {
      // A null module throws here rather than at build.
      this.tagPickerFeatureModule = Preconditions.checkNotNull(tagPickerFeatureModule);
      return this;
    }

    public TagPickerFeatureComponent build() {
      // Throws if tagPickerFeatureModule was never called.
      Preconditions.checkBuilderRequirement(tagPickerFeatureModule, TagPickerFeatureModule.class);
      return new DaggerTagPickerFeatureComponent.TagPickerFeatureComponentImpl(tagPickerFeatureModule);
    }
  }
}
