/*
 * Dagger component for the chat filters screen: the Builder collects a ChatFiltersModule and the
 * app-level ZopimInjector, and build() returns an injector whose inject call sets the fragment's
 * presenter and analytics. Each binding is wrapped in DoubleCheck, so within one component the
 * view, tag provider, holders and presenter are each created once and then reused.
 */
package chat.filter;

import app.di.ZopimInjector;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

import filter.SharedFilterDataHolder;

public final class DaggerChatFiltersComponent {

    public static final class Builder {
        private ZopimInjector dependencies;
        private ChatFiltersModule module;

        private Builder() {
        }

        public Builder setDependencies(ZopimInjector appInjector) {
            // Null is rejected here; build() separately throws IllegalStateException if either
            // setter was never called.
            this.dependencies = dagger.internal.Preconditions.checkNotNull(appInjector);
            return this;
        }

        public ChatFiltersInjector build() {
            // Both requirements are checked before construction, so a component never starts with
            // a null module or app injector.
            dagger.internal.Preconditions.checkBuilderRequirement(this.module, ChatFiltersModule.class);
            dagger.internal.Preconditions.checkBuilderRequirement(this.dependencies, ZopimInjector.class);
            return new ComponentImpl(this.module, this.dependencies);
        }

        public Builder setModule(ChatFiltersModule chatFiltersModule) {
            this.module = dagger.internal.Preconditions.checkNotNull(chatFiltersModule);
            return this;
        }
    }

    private static final class ComponentImpl implements ChatFiltersInjector {
        private javax.inject.Provider<ChatFiltersPresenter> presenter;
        private javax.inject.Provider<ChatFilterDataHolder> dataHolder;
        private javax.inject.Provider<SharedFilterDataHolder> sharedHolder;
        private javax.inject.Provider<TagProvider> tagProvider;
        private final ComponentImpl component = this;
        private javax.inject.Provider<ChatFiltersView> viewProvider;
        private final ZopimInjector appInjector;

        private void initialize(ChatFiltersModule chatFiltersModule, ZopimInjector appInjector) {
            // Order matters: the presenter factory receives the four provider fields as they are
            // at that point, so they must be assigned before it.
            this.viewProvider = dagger.internal.DoubleCheck.provider(ViewFactory.create(chatFiltersModule));
            this.tagProvider = dagger.internal.DoubleCheck.provider(TagProviderFactory.create(chatFiltersModule));
            this.dataHolder = dagger.internal.DoubleCheck.provider(DataHolderFactory.create(chatFiltersModule));
            this.sharedHolder = dagger.internal.DoubleCheck.provider(SharedHolderFactory.create(chatFiltersModule));
            // DoubleCheck caches the first presenter, so repeated inject calls on this component
            // return the same instance.
            this.presenter = dagger.internal.DoubleCheck.provider(PresenterFactory.create(chatFiltersModule, this.viewProvider, this.tagProvider, this.dataHolder, this.sharedHolder));
        }

        @CanIgnoreReturnValue
        private ChatFiltersFragment injectChatFiltersFragment(ChatFiltersFragment chatFiltersFragment) {
            // The presenter comes from its provider on each inject. The analytics come from the
            // app injector's getConnection.
            ChatFiltersFragmentMembersInjector.injectPresenter(chatFiltersFragment, this.presenter.get());
            // getConnection is called on every inject, and a null result throws
            // NullPointerException.
            ChatFiltersFragmentMembersInjector.injectAnalytics(chatFiltersFragment, dagger.internal.Preconditions.checkNotNullFromComponent(this.appInjector.getConnection()));
            return chatFiltersFragment;
        }

        @Override // chat.filter.ChatFiltersInjector
        public void inject(ChatFiltersFragment chatFiltersFragment) {
            injectChatFiltersFragment(chatFiltersFragment);
        }

        private ComponentImpl(ChatFiltersModule chatFiltersModule, ZopimInjector appInjector) {
            // appInjector must be set before initialize runs; only the analytics injection reads
            // it.
            this.appInjector = appInjector;
            initialize(chatFiltersModule, appInjector);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
