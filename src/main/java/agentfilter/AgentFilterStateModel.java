/*
 * Pairs a state type with its screen model as the single value the view renders. Both parts must
 * be non-null. Equality and hashing combine them. EmptyScreenModel has no equals of its own, so it
 * compares by identity and relies on its single shared instance.
 */
package agentfilter;

import kotlin.jvm.internal.Intrinsics;

public final class AgentFilterStateModel {
    private final AgentFilterStateType state;
    private final AgentFilterScreenModel screenModel;

    public AgentFilterStateModel(AgentFilterStateType state, AgentFilterScreenModel screenModel) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(screenModel, "screenModel");

        this.state = state;
        this.screenModel = screenModel;
    }

    public final AgentFilterScreenModel getScreenModel() {
        return this.screenModel;
    }

    public final AgentFilterStateType getState() {
        return this.state;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AgentFilterStateModel)) {
            return false;
        }
        AgentFilterStateModel agentFilterStateModel = (AgentFilterStateModel) other;
        // Enum constants are singletons, so reference comparison suffices for the type.
        if (this.state != agentFilterStateModel.state) {
            return false;
        }
        if (!Intrinsics.areEqual(this.screenModel, agentFilterStateModel.screenModel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields are non-null per the constructor, so no null branch is needed; e.g. hashes 3
        // and 5 give 3*31+5 = 98.
        return (this.state.hashCode() * 31) + this.screenModel.hashCode();
    }

    @Override
    public String toString() {
        return "AgentFilterStateModel(state=" + this.state + ", screenModel=" + this.screenModel + ')';
    }
}
