/*
 * Screen model for the agent picker popup. It carries the provider that lists people and the email
 * of the currently selected agent, or null when none is picked. The presenter builds it in
 * openAgentPicker. Equality covers both fields, so two models with the same provider and email
 * compare equal.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.PeopleProvider;

import kotlin.jvm.internal.Intrinsics;

public final class AgentFilterPopupScreenModel extends AgentFilterScreenModel {

    private final PeopleProvider peopleProvider;
    private final String emailPersonSelected;

    public AgentFilterPopupScreenModel(PeopleProvider peopleProvider, String emailPersonSelected) {
        // Passes null as the marker to reach the base class's only accessible constructor.
        super(null);
        Intrinsics.checkNotNullParameter(peopleProvider, "peopleProvider");

        this.peopleProvider = peopleProvider;
        this.emailPersonSelected = emailPersonSelected;
    }

    public final String getEmailPersonSelected() {
        return this.emailPersonSelected;
    }

    public final PeopleProvider getPeopleProvider() {
        return this.peopleProvider;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AgentFilterPopupScreenModel)) {
            return false;
        }
        AgentFilterPopupScreenModel agentFilterPopupScreenModel = (AgentFilterPopupScreenModel) other;
        if (!Intrinsics.areEqual(this.peopleProvider, agentFilterPopupScreenModel.peopleProvider)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.emailPersonSelected, agentFilterPopupScreenModel.emailPersonSelected)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, where a null email contributes 0; e.g. provider hash
        // 2 and no email give 62.
        int hashCode = this.peopleProvider.hashCode() * 31;
        String str = this.emailPersonSelected;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public String toString() {
        return "AgentFilterPopupScreenModel(peopleProvider=" + this.peopleProvider + ", emailPersonSelected=" + this.emailPersonSelected + ')';
    }
}
