/*
 * Turns the agents known to the current session's chat model into Person entries. The entry whose
 * email matches the given email is marked as selected. The list comes back with selected entries
 * first and the rest ordered by name. Until setSession is called, or when the chat model or its
 * agents manager is missing, the list is empty.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;
import com.zopim.model.AgentsManager;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import app.chat.session.AgentSession;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AgentProviderImpl implements AgentProvider {

    private AgentSession session;

    private final Person toPerson(Agent agent, String selectedEmail) {
        // areEqual accepts nulls, so a null selectedEmail marks no agent that has an email.
        boolean isSelected = Intrinsics.areEqual(agent.getEmail(), selectedEmail);
        String name = agent.getDisplayName();
        Intrinsics.checkNotNullExpressionValue(name, "displayName");
        String email = agent.getEmail();
        Intrinsics.checkNotNullExpressionValue(email, "email");
        String avatarUrl = agent.getAvatarUrl();
        // A missing avatar becomes an empty string so Person always receives a non-null URL.
        if (avatarUrl == null) {
            avatarUrl = "";
        } else {
            Intrinsics.checkNotNullExpressionValue(avatarUrl, "avatarUrl ?: \"\"");
        }
        return new Person(name, email, avatarUrl, isSelected);
    }

    private final List<Person> toPeopleList(Collection<? extends Agent> collection, String selectedEmail) {
        // Presized to the collection's size, since one person is produced per agent.
        List<Person> people = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collection, 10));
        for (Object item : collection) {
            people.add(toPerson((Agent) item, selectedEmail));
        }
        return people;
    }

    @Override
    public void setSession(AgentSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        this.session = session;
    }

    @Override
    public List<Person> allPeople(String selectedEmail) {
        Collection collection;
        ChatModel model;
        AgentsManager it;
        AgentSession chatSession = this.session;
        // A null at any link (session, chat model or agents manager) yields null, which falls back
        // to an empty list below.
        Collection agentsList = (chatSession == null || (model = chatSession.getChatModel()) == null || (it = model.getAgentsManager()) == null) ? null : it.getAgentsList();

        if (agentsList != null) {
            collection = agentsList;
        } else {
            collection = CollectionsKt.emptyList();
        }

        List<Person> peopleList = toPeopleList(collection, selectedEmail);

        // Selected agent first, then by name.
        return CollectionsKt.sortedWith(peopleList, ComparisonsKt.compareBy(IsNotSelectedSelector.instance, NameSelector.instance));
    }
}
