/*
 * Contract for login payloads that turn into JSON, clear their held credentials and report whether
 * they are ready.
 */
package chatauth;

import com.zopim.model.AgentStatus;

public interface AuthPayload {
	void clear();

	String toJson(final String wsid, final String regId, final AgentStatus agentStatus);

	boolean isReady();
}
