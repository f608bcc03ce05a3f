package agentfilter;

import runtime.ConstructorMarker;

/**
 * Base for the screen models carried in a state; the private constructor limits who can extend it.
 */
public abstract class AgentFilterScreenModel {

    private AgentFilterScreenModel() {
    }

    public AgentFilterScreenModel(ConstructorMarker marker) {
        this();
    }
}
