package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;


import filter.SharedFilterDataHolder;

/**
 * Builds a presenter from four providers, fetching each dependency on every get call.
 */
public final class AgentPresenterFactory implements Provider<AgentFilterPresenter> {
    private final AgentFilterModule module;
    private final Provider<AgentFilterView> view;
    private final Provider<AgentProvider> agentProvider;
    private final Provider<AgentFilterDataHolder> dataHolder;
    private final Provider<SharedFilterDataHolder> sharedDataHolder;

    public AgentPresenterFactory(AgentFilterModule agentFilterModule, Provider<AgentFilterView> providerRef, Provider<AgentProvider> providerRef2, Provider<AgentFilterDataHolder> providerRef3, Provider<SharedFilterDataHolder> providerRef4) {
        this.module = agentFilterModule;
        this.view = providerRef;
        this.agentProvider = providerRef2;
        this.dataHolder = providerRef3;
        this.sharedDataHolder = providerRef4;
    }

    public static AgentPresenterFactory create(AgentFilterModule agentFilterModule, Provider<AgentFilterView> providerRef, Provider<AgentProvider> providerRef2, Provider<AgentFilterDataHolder> providerRef3, Provider<SharedFilterDataHolder> providerRef4) {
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
