/*
 * Base type for the payload that goes with a filter state; subclasses call the marker constructor.
 */
package agentfilter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AgentFilterScreenModel {

    private AgentFilterScreenModel() {
    }

    public AgentFilterScreenModel(DefaultConstructorMarker marker) {
        this();
    }
}
