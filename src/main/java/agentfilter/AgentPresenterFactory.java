/*
 * Creates the presenter by pulling the view, the agent provider and the local and shared data
 * holders from their providers. It then passes them to the module's providePresenter. Each get()
 * calls get() on every provider, so whether instances are shared depends on how those providers
 * are wrapped; the component wraps them in DoubleCheck.
 */
package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;


import filter.SharedFilterDataHolder;

public final class AgentPresenterFactory implements Provider<AgentFilterPresenter> {
    private final AgentFilterModule module;
    private final Provider<AgentFilterView> viewProvider;
    private final Provider<AgentProvider> agentProviderProvider;
    private final Provider<AgentFilterDataHolder> dataHolderProvider;
    private final Provider<SharedFilterDataHolder> sharedDataHolderProvider;

    public AgentPresenterFactory(AgentFilterModule agentFilterModule, Provider<AgentFilterView> viewProvider, Provider<AgentProvider> agentProviderProvider, Provider<AgentFilterDataHolder> dataHolderProvider, Provider<SharedFilterDataHolder> sharedDataHolderProvider) {
        this.module = agentFilterModule;
        this.viewProvider = viewProvider;
        this.agentProviderProvider = agentProviderProvider;
        this.dataHolderProvider = dataHolderProvider;
        this.sharedDataHolderProvider = sharedDataHolderProvider;
    }

    public static AgentPresenterFactory create(AgentFilterModule agentFilterModule, Provider<AgentFilterView> viewProvider, Provider<AgentProvider> agentProviderProvider, Provider<AgentFilterDataHolder> dataHolderProvider, Provider<SharedFilterDataHolder> sharedDataHolderProvider) {
        return new AgentPresenterFactory(agentFilterModule, viewProvider, agentProviderProvider, dataHolderProvider, sharedDataHolderProvider);
    }

    public static AgentFilterPresenter providePresenter(AgentFilterModule instance, AgentFilterView view, AgentProvider agentProvider, AgentFilterDataHolder dataHolder, SharedFilterDataHolder sharedDataHolder) {
        // A null result from the module is rejected here rather than reaching the fragment.
        return Preconditions.checkNotNullFromProvides(instance.providePresenter(view, agentProvider, dataHolder, sharedDataHolder));
    }

    @Override
    public AgentFilterPresenter get() {
        // Providers are queried in parameter order; the shared holder's provider needs the
        // fragment attached to an activity.
        return providePresenter(module, viewProvider.get(), agentProviderProvider.get(), dataHolderProvider.get(), sharedDataHolderProvider.get());
    }
}
