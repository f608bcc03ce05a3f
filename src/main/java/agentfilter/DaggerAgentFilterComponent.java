/*
 * Builds the agent filter component. The builder needs both the module and the injector before
 * build. The implementation wraps every factory in DoubleCheck, so each dependency is created once
 * per component and then shared. inject creates the presenter on first use and sets it along with
 * analytics taken from the injector's getConnection. The first inject therefore needs the fragment
 * attached to an activity for the shared holder.
 */
package agentfilter;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.ui.history.filter.agent.AgentFilterFragment;

import app.di.ZopimInjector;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import filter.SharedFilterDataHolder;

public final class DaggerAgentFilterComponent {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AgentFilterModule agentFilterModule;
        private ZopimInjector dependencies;

        private Builder() {
        }

        public Builder agentFilterModule(AgentFilterModule agentFilterModule) {
            // Null arguments are rejected when set rather than at build.
            this.agentFilterModule = Preconditions.checkNotNull(agentFilterModule);
            return this;
        }

        public Builder dependencies(ZopimInjector dependencies) {
            this.dependencies = Preconditions.checkNotNull(dependencies);
            return this;
        }

        public AgentFilterComponent build() {
            // build fails if either setter was never called.
            Preconditions.checkBuilderRequirement(this.agentFilterModule, AgentFilterModule.class);
            Preconditions.checkBuilderRequirement(this.dependencies, ZopimInjector.class);
            return new AgentFilterComponentImpl(this.agentFilterModule, this.dependencies);
        }
    }

    private static final class AgentFilterComponentImpl implements AgentFilterComponent {
        private final ZopimInjector dependencies;
        private final AgentFilterComponentImpl self = this;

        private Provider<AgentFilterView> viewProvider;
        private Provider<AgentProvider> agentProviderHolder;
        private Provider<AgentFilterDataHolder> dataHolderProvider;
        private Provider<SharedFilterDataHolder> sharedDataHolderProvider;
        private Provider<AgentFilterPresenter> presenterProvider;

        private AgentFilterComponentImpl(AgentFilterModule agentFilterModule, ZopimInjector dependencies) {
            this.dependencies = dependencies;
            initialize(agentFilterModule, dependencies);
        }

        private void initialize(AgentFilterModule agentFilterModule, ZopimInjector dependencies) {
            // DoubleCheck memoizes, so repeated get() returns the first instance; e.g. two inject
            // calls on one component receive the same presenter.
            this.viewProvider = DoubleCheck.provider(ViewFactory.create(agentFilterModule));
            this.agentProviderHolder = DoubleCheck.provider(AgentProviderFactory.create(agentFilterModule));
            this.dataHolderProvider = DoubleCheck.provider(AgentDataHolderFactory.create(agentFilterModule));
            this.sharedDataHolderProvider = DoubleCheck.provider(SharedDataHolderFactory.create(agentFilterModule));
            // The presenter factory receives the wrapped providers, so it shares the agent
            // provider and holders with anything else drawing from this component.
            this.presenterProvider = DoubleCheck.provider(AgentPresenterFactory.create(
                    agentFilterModule, this.viewProvider, this.agentProviderHolder,
                    this.dataHolderProvider, this.sharedDataHolderProvider
            ));
        }

        @CanIgnoreReturnValue
        private AgentFilterFragment injectFragment(AgentFilterFragment instance) {
            AgentFilterFragmentInjector.injectPresenter(instance, this.presenterProvider.get());
            // Analytics is not memoized; getConnection is queried on every inject and must not
            // return null.
            AgentFilterFragmentInjector.injectAnalytics(instance,
                    Preconditions.checkNotNullFromComponent(this.dependencies.getConnection()));
            return instance;
        }

        @Override
        public void inject(AgentFilterFragment fragment) {
            injectFragment(fragment);
        }
    }
}
