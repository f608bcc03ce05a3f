/*
 * Exposes the module's fragment as the AgentFilterView for the presenter; the component memoizes
 * it, though the module returns the same fragment each time anyway.
 */
package agentfilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewFactory implements Provider<AgentFilterView> {
    private final AgentFilterModule module;

    public ViewFactory(AgentFilterModule agentFilterModule) {
        this.module = agentFilterModule;
    }

    public static ViewFactory create(AgentFilterModule agentFilterModule) {
        return new ViewFactory(agentFilterModule);
    }

    public static AgentFilterView provideView(AgentFilterModule instance) {
        // A null view from the module throws here.
        return Preconditions.checkNotNullFromProvides(instance.provideView());
    }

    @Override
    public AgentFilterView get() {
        return provideView(module);
    }
}
