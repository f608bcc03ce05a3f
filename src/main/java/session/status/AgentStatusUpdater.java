/*
 * Applies a new agent status to the live session and stores it in the session settings as the
 * enum's ordinal.
 */
package session.status;

import com.zopim.model.AgentStatus;

import kotlin.jvm.internal.Intrinsics;

import app.preferences.SessionSettings;
import app.chat.session.AgentSession;

public final class AgentStatusUpdater {
    private final SessionSettings preferences;

    public AgentStatusUpdater(SessionSettings sessionSettings) {
        Intrinsics.checkNotNullParameter(sessionSettings, "preferences");
        this.preferences = sessionSettings;
    }

    public final void update(AgentStatus agentStatus, AgentSession agentSession) {
        Intrinsics.checkNotNullParameter(agentStatus, "newStatus");
        Intrinsics.checkNotNullParameter(agentSession, "session");

        agentSession.setAgentStatus(agentStatus);
        // Stored as the ordinal, so reordering the AgentStatus constants changes what saved values
        // mean.
        preferences.setStatus(agentStatus.ordinal());
    }
}
