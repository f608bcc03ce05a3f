/*
 * Hands the module's agent provider to the injection graph and rejects a null return. The
 * component wraps it in DoubleCheck, so the presenter and the popup model it builds share one
 * instance.
 */
package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AgentProviderFactory implements Provider<AgentProvider> {
    private final AgentFilterModule module;

    public AgentProviderFactory(AgentFilterModule agentFilterModule) {
        this.module = agentFilterModule;
    }

    public static AgentProviderFactory create(AgentFilterModule agentFilterModule) {
        return new AgentProviderFactory(agentFilterModule);
    }

    public static AgentProvider provideAgentProvider(AgentFilterModule instance) {
        // Each direct call makes a new AgentProviderImpl through the module.
        return Preconditions.checkNotNullFromProvides(instance.provideAgentProvider());
    }

    @Override
    public AgentProvider get() {
        return provideAgentProvider(module);
    }
}
