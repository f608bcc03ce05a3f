/*
 * Contract of the tag filter's tag source. It needs an AgentSession before it can fetch, keeps the
 * last known tags and fetches asynchronously. DefaultImpls holds the static helper that fills in
 * fetchTags's default argument.
 */
package chat.filter;

import com.zopim.model.Callback;

import java.util.Set;

import app.chat.session.AgentSession;

/**
 * Source of the account's predefined chat tags for the tag filter.
 */
public interface TagProvider {

    void setAgentSession(AgentSession agentSession);

    /**
     * Tags known so far; empty until a fetch has answered.
     */
    Set<String> getCachedTags();

    /**
     * Asks the server for the tags; the callback, when given, gets them once they arrive.
     */
    void fetchTags(Callback<Set<String>> callback);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * fetchTags with its default argument: bit 0 of mask set means no callback.
         */
        public static void fetchTagsDefault(TagProvider provider, Callback<Set<String>> callback, int mask, Object marker) {
            // With mask 1 this becomes fetchTags(null); with mask 0 the given callback is passed
            // through unchanged.
            provider.fetchTags((mask & 1) != 0 ? null : callback);
        }
    }
}
