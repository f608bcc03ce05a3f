package agentfilter;

import injection.Preconditions;
import injection.Provider;

import providers.ProviderRef;

import filter.SharedFilterDataHolder;

/**
 * Builds a presenter from four providers, fetching each dependency on every get call.
 */
public final class AgentPresenterFactory implements Provider<AgentFilterPresenter> {
    private final AgentFilterModule module;
    private final ProviderRef<AgentFilterView> view;
    private final ProviderRef<AgentProvider> agentProvider;
    private final ProviderRef<AgentFilterDataHolder> dataHolder;
    private final ProviderRef<SharedFilterDataHolder> sharedDataHolder;

    public AgentPresenterFactory(AgentFilterModule agentFilterModule, ProviderRef<AgentFilterView> providerRef, ProviderRef<AgentProvider> providerRef2, ProviderRef<AgentFilterDataHolder> providerRef3, ProviderRef<SharedFilterDataHolder> providerRef4) {
        this.module = agentFilterModule;
        this.view = providerRef;
        this.agentProvider = providerRef2;
        this.dataHolder = providerRef3;
        this.sharedDataHolder = providerRef4;
    }

    public static AgentPresenterFactory create(AgentFilterModule agentFilterModule, ProviderRef<AgentFilterView> providerRef, ProviderRef<AgentProvider> providerRef2, ProviderRef<AgentFilterDataHolder> providerRef3, ProviderRef<SharedFilterDataHolder> providerRef4) {
        return new AgentPresenterFactory(agentFilterModule, providerRef, providerRef2, providerRef3, providerRef4);
    }

    /**
     * Null results from the module are rejected here.
     */
    public static AgentFilterPresenter providePresenter(AgentFilterModule instance, AgentFilterView view, AgentProvider agentProvider, AgentFilterDataHolder dataHolder, SharedFilterDataHolder sharedDataHolder) {
        return Preconditions.checkNotNullFromProvides(instance.providePresenter(view, agentProvider, dataHolder, sharedDataHolder));
    }

    @Override
    public AgentFilterPresenter get() {
        // Argument order must match providePresenter: view, provider, fragment holder, shared
        // holder.
        return providePresenter(module, view.get(), agentProvider.get(), dataHolder.get(), sharedDataHolder.get());
    }
}
