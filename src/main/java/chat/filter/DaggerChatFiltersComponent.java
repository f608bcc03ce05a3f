package chat.filter;

import app.di.AppInjector;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

import shared.SharedTagHolder;

/**
 * Wires the filter screen's objects for one fragment.
 */
public final class DaggerChatFiltersComponent {

    public static final class Builder {
        private AppInjector dependencies;
        private ChatFiltersModule module;

        private Builder() {
        }

        public Builder setDependencies(AppInjector appInjector) {
            this.dependencies = u2.d_2.b(appInjector);
            return this;
        }

        /**
         * Both setModule and setDependencies must be called before build.
         */
        public ChatFiltersInjector build() {
            u2.d_2.a(this.module, ChatFiltersModule.class);
            u2.d_2.a(this.dependencies, AppInjector.class);
            return new ComponentImpl(this.module, this.dependencies);
        }

        public Builder setModule(ChatFiltersModule chatFiltersModule) {
            this.module = u2.d_2.b(chatFiltersModule);
            return this;
        }
    }

    private static final class ComponentImpl implements ChatFiltersInjector {
        private b3.a_2<ChatFiltersPresenter> presenter;
        private b3.a_2<ChatFilterDataHolder> dataHolder;
        private b3.a_2<SharedTagHolder> sharedHolder;
        private b3.a_2<TagProvider> tagProvider;
        private final ComponentImpl component = this;
        private b3.a_2<ChatFiltersView> viewProvider;
        private final AppInjector appInjector;

        /**
         * Order matters here. Each create call keeps the provider references passed to it at that
         * moment, so every provider must be assigned before the presenter factory that uses it is
         * created.
         */
        private void initialize(ChatFiltersModule chatFiltersModule, AppInjector appInjector) {
            this.viewProvider = u2.a_2.a(ViewFactory.create(chatFiltersModule));
            this.tagProvider = u2.a_2.a(TagProviderFactory.create(chatFiltersModule));
            this.dataHolder = u2.a_2.a(DataHolderFactory.create(chatFiltersModule));
            b3.a_2<SharedTagHolder> ref = u2.a_2.a(SharedHolderFactory.create(chatFiltersModule));
            this.sharedHolder = ref;
            this.presenter = u2.a_2.a(PresenterFactory.create(chatFiltersModule, this.viewProvider, this.tagProvider, this.dataHolder, ref));
        }

        @CanIgnoreReturnValue
        private ChatFiltersFragment injectChatFiltersFragment(ChatFiltersFragment chatFiltersFragment) {
            // The presenter comes from its provider on each inject. The dispatcher comes from the
            // app injector's getConnection.
            ChatFiltersFragmentMembersInjector.injectPresenter(chatFiltersFragment, this.presenter.get());
            ChatFiltersFragmentMembersInjector.injectDispatcher(chatFiltersFragment, u2.d_2.d(this.appInjector.getConnection()));
            return chatFiltersFragment;
        }

        @Override // chat.filter.ChatFiltersInjector
        public void inject(ChatFiltersFragment chatFiltersFragment) {
            injectChatFiltersFragment(chatFiltersFragment);
        }

        private ComponentImpl(ChatFiltersModule chatFiltersModule, AppInjector appInjector) {
            // The app injector is kept because inject reads it later, after initialize has run.
            this.appInjector = appInjector;
            initialize(chatFiltersModule, appInjector);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
