/*
 * Supplies the activity-scoped shared filter holder by delegating to the module. get() fails in
 * the module's activity check while the fragment is detached. A null from the module fails here.
 */
package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import filter.SharedFilterDataHolder;

public final class SharedDataHolderFactory implements Provider<SharedFilterDataHolder> {
    private final AgentFilterModule module;

    public SharedDataHolderFactory(AgentFilterModule agentFilterModule) {
        this.module = agentFilterModule;
    }

    public static SharedDataHolderFactory create(AgentFilterModule agentFilterModule) {
        return new SharedDataHolderFactory(agentFilterModule);
    }

    public static SharedFilterDataHolder provideSharedDataHolder(AgentFilterModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideSharedDataHolder());
    }

    @Override
    public SharedFilterDataHolder get() {
        return provideSharedDataHolder(module);
    }
}
