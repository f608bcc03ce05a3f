package app.chat.session;

import di.Provider;

public final class AgentSessionFactory implements Provider<AgentSession> {
	/**
	 * Each call builds a new, unwired session.
	 */
	public static AgentSession create() {
		return new AgentSession();
	}
}
