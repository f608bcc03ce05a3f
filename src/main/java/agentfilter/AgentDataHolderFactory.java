/*
 * Supplies the fragment-scoped AgentFilterDataHolder to the injection graph. Each get() delegates
 * to the module's provideDataHolder and fails if the module returns null.
 */
package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AgentDataHolderFactory implements Provider<AgentFilterDataHolder> {
    private final AgentFilterModule module;

    public AgentDataHolderFactory(AgentFilterModule agentFilterModule) {
        this.module = agentFilterModule;
    }

    public static AgentDataHolderFactory create(AgentFilterModule agentFilterModule) {
        return new AgentDataHolderFactory(agentFilterModule);
    }

    public static AgentFilterDataHolder provideDataHolder(AgentFilterModule instance) {
        // checkNotNullFromProvides throws when the module method yields null, so callers never
        // receive a null holder.
        return Preconditions.checkNotNullFromProvides(instance.provideDataHolder());
    }

    @Override
    public AgentFilterDataHolder get() {
        return provideDataHolder(module);
    }
}
