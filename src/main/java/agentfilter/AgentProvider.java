/*
 * A PeopleProvider that is given its agent session through setSession.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.PeopleProvider;

import app.chat.session.AgentSession;

public interface AgentProvider extends PeopleProvider {

    void setSession(AgentSession session);
}
