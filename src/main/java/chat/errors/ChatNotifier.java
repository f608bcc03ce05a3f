/*
 * Defines a response listener that is bound to a session and context and attached to or detached
 * from an activity, plus the keys under which request extras carry a visitor name, an agent name
 * and an email.
 */
package chat.errors;

import android.app.Activity;
import android.content.Context;

import app.chat.session.AgentSession;

import chat.connection.ResponseListener;

public interface ChatNotifier extends ResponseListener {

    void bind(AgentSession agentSession, Context context);

    void attach(Activity activity);

    void detach(Activity activity);

    enum ExtraKey {
        VISITOR_NAME("VISITOR_NAME"),
        AGENT_NAME("AGENT_NAME"),
        EMAIL("EMAIL");

        ExtraKey(String key) {
            this.key = key;
        }

        private final String key;

        public String getKey() {
            return key;
        }
    }

}
