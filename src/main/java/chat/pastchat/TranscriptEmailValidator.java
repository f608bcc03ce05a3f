package chat.pastchat;

import android.util.Patterns;

import com.zopim.model.AgentsManager;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;

import org.jetbrains.annotations.NotNull;

import app.chat.session.AgentSession;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

public class TranscriptEmailValidator {

    private final AgentSession agentSession;

    public TranscriptEmailValidator(@NotNull AgentSession agentSession) {
        this.agentSession = agentSession;
    }

    /**
     * Checks if a set of email addresses are valid email addresses.
     *
     * @param emails A list of email addresses to check.
     * @return true if all addresses are valid, false otherwise.
     */
    public boolean areAllValid(@NotNull List<String> emails) {
        for (String email : emails) {
            Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(email);
            if (!emailMatcher.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the emails provided contain an address that is not an agent's.
     *
     * @param emails the emails to check, compared case-insensitively
     * @return true if at least one of the emails is not an agent's or no agents are known, false otherwise.
     */
    public boolean containsNonAgent(@NotNull List<String> emails) {
        // Any missing link in the session, model or manager chain yields null agents.
        Collection<Agent> agents = Optional.ofNullable(agentSession.getChatModel())
                .map(ChatModel::getAgentsManager)
                .map(AgentsManager::getAgentsList)
                .orElse(null);

        // With no known agents every address counts as a non-agent.
        if (agents == null || agents.isEmpty()) {
            return true;
        }

        // Returns true at the first address matching no agent; an empty list returns false.
        for (String userEmail : emails) {
            boolean notMatched = true;
            for (Agent agent : agents) {
                // toLowerCase uses the default locale, which can change how some letters compare.
                if (userEmail.toLowerCase().equals(agent.getEmail().toLowerCase())) {
                    notMatched = false;
                }
            }
            if (notMatched) {
                return true;
            }
        }

        return false;
    }
}
