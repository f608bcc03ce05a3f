/*
 * ViewModel holding the agent currently picked in the filter. The module obtains it through
 * ViewModelProviders scoped to the fragment, so it outlives configuration changes. Equality and
 * hashing depend only on that person.
 */
package agentfilter;

import androidx.lifecycle.ViewModel;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AgentFilterDataHolder extends ViewModel {

    private Person personSelected;

    /**
     * Kotlin default-argument bridge: when bit 0 of i is set, the passed person is ignored and
     * null is used instead. So the no-arg constructor's call with 1 yields an empty holder.
     */
    public AgentFilterDataHolder(Person personSelected, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : personSelected);
    }

    public AgentFilterDataHolder(Person personSelected) {
        this.personSelected = personSelected;
    }

    public AgentFilterDataHolder() {
        this(null, 1, null);
    }

    public final Person getPersonSelected() {
        return this.personSelected;
    }

    public final void setPersonSelected(Person person) {
        this.personSelected = person;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AgentFilterDataHolder)) {
            return false;
        }
        AgentFilterDataHolder agentFilterDataHolder = (AgentFilterDataHolder) other;
        if (!Intrinsics.areEqual(this.personSelected, agentFilterDataHolder.personSelected)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null selection hashes to 0, consistent with equals, which treats two empty holders as
        // equal.
        Person person = this.personSelected;
        if (person == null) {
            return 0;
        }
        return person.hashCode();
    }

    @Override
    public String toString() {
        return "AgentFilterDataHolder(personSelected=" + this.personSelected + ')';
    }
}
