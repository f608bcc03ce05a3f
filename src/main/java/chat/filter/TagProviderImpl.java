/*
 * fetchTags first registers a one-shot listener on the session's TagManager and then sends the
 * getTags request. The tags come back through that manager, not through the request callback. The
 * listener removes itself, replaces the cache with a copy of the tags and forwards it. On a failed
 * request it is removed from the manager instead. getCachedTags lazily seeds the cache from the
 * manager's current set. Both methods do nothing when no session or chat model is set.
 */
package chat.filter;

import com.zopim.model.Callback;
import com.zopim.model.ServerResponse;
import com.zopim.model.TagManager;

import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.chat.session.AgentSession;
import chat.ResponseCallback;

/**
 * Fetches the predefined tags with a chat_tags.get request. The server answers by updating the
 * session's tag manager, whose tag set is cached here and handed to the waiting callback.
 */
public final class TagProviderImpl implements TagProvider {

    private AgentSession agentSession;
    /**
     * Starts as the shared empty set and is always replaced, never modified, so it is never null.
     */
    private Set<String> cachedTags = Collections.emptySet();

    @Override
    public void setAgentSession(AgentSession agentSession) {
        this.agentSession = agentSession;
    }

    @Override
    public Set<String> getCachedTags() {
        // Refills only while the cache is empty; once it holds tags, only a fetch changes it.
        if (cachedTags.isEmpty() && agentSession != null && agentSession.getChatModel() != null) {
            Set<String> known = agentSession.getChatModel().getTagsManager().getTagSet();
            if (known != null && !known.isEmpty()) {
                // A copy, so later changes to the manager's set leave the cache alone, while the
                // LinkedHashSet keeps the manager's iteration order.
                cachedTags = new LinkedHashSet<>(known);
            }
        }
        return cachedTags;
    }

    @Override
    public void fetchTags(final Callback<Set<String>> callback) {
        // Read once into a local, so a concurrent setAgentSession cannot swap the session between
        // the null checks and the calls below.
        final AgentSession session = agentSession;
        if (session == null || session.getChatModel() == null) {
            return;
        }
        final TagManager tagManager = session.getChatModel().getTagsManager();
        final Callback<Set<String>> listener = new Callback<Set<String>>() {
            @Override
            public void response(Set<String> tags) throws ParseException {
                // One answer per fetch.
                tagManager.removeListener(this);
                // A null tag set from the manager becomes an empty cache rather than null.
                cachedTags = tags != null ? new LinkedHashSet<>(tags) : Collections.<String>emptySet();
                if (callback != null) {
                    callback.response(cachedTags);
                }
            }
        };
        // Listening starts before the request is sent, so an answer that arrives quickly is not
        // missed.
        tagManager.listenToTags(listener);
        session.getChatApi().getTags(null, new ResponseCallback() {
            @Override
            public void onSuccess(ServerResponse response) {
                // The tags arrive through the tag manager.
            }

            @Override
            public void onFailure(ServerResponse response) {
                // Removes the same listener object that was registered; the caller's callback is
                // never called on failure.
                tagManager.removeListener(listener);
            }
        });
    }
}
