package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;
import com.zopim.model.AgentsManager;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;

import collections.CollectionsHelper;
import comparisons.ComparisonsHelper;

import app.chat.session.AgentSession;

import runtime.NullChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns agents from the current session into people for the picker.
 */
public final class AgentProviderImpl implements AgentProvider {

    private AgentSession session;

    /**
     * Display name and email must be non-null; a missing avatar URL becomes an empty string.
     */
    private final Person toPerson(Agent agent, String selectedEmail) {
        boolean isSelected = NullChecks.areEqual(agent.getEmail(), selectedEmail);
        String name = agent.getDisplayName();
        NullChecks.checkExpression(name, "displayName");
        String email = agent.getEmail();
        NullChecks.checkExpression(email, "email");
        String avatarUrl = agent.getAvatarUrl();
        if (avatarUrl == null) {
            avatarUrl = "";
        } else {
            NullChecks.checkExpression(avatarUrl, "avatarUrl ?: \"\"");
        }
        return new Person(name, email, avatarUrl, isSelected);
    }

    private final List<Person> toPeopleList(Collection<? extends Agent> collection, String selectedEmail) {
        // Presizes to the source size; 10 is used when the size is unknown.
        Collection collection2 = new ArrayList(CollectionsHelper.collectionSizeOrDefault(collection, 10));
        for (Object item : collection) {
            collection2.add(toPerson((Agent) item, selectedEmail));
        }
        return (List) collection2;
    }

    @Override
    public void setSession(AgentSession session) {
        NullChecks.checkParameter(session, "session");
        this.session = session;
    }

    @Override
    public List<Person> allPeople(String selectedEmail) {
        Collection collection;
        Collection collection2;
        ChatModel model;
        AgentsManager it;
        AgentSession chatSession = this.session;
        // Any missing link, no session, model or manager, gives an empty list instead of an error.
        Collection agentsList = (chatSession == null || (model = chatSession.getChatModel()) == null || (it = model.getAgentsManager()) == null) ? null : it.getAgentsList();

        if (agentsList != null) {
            collection = agentsList;
        } else {
            collection = CollectionsHelper.emptyList();
        }

        List<Person> peopleList = toPeopleList(collection, selectedEmail);

        // Selected agent first, then by name.
        collection2 = CollectionsHelper.sortedWith(peopleList, ComparisonsHelper.compareBy(IsNotSelectedSelector.instance, NameSelector.instance));

        return (List) collection2;
    }
}
