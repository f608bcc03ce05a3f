/*
 * Holds a picked agent's name as a value: equals and hashCode look only at the text, so two states
 * with the same name are equal.
 */
package agentfilter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Screen model of a picked agent: the name shown in the agent field.
 */
public final class AgentPickedState extends AgentFilterScreenModel {

    private final String text;

    public AgentPickedState(String text) {
        super(null);
        // Throws on a null name at construction, so getText and hashCode never see null.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof AgentPickedState && Intrinsics.areEqual(this.text, ((AgentPickedState) other).text));
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return "AgentPickedState(text=" + this.text + ')';
    }
}
