/*
 * Creates a new AgentSession through its no-argument constructor.
 */
package app.chat.session;


public final class AgentSessionFactory {
	public static AgentSession newInstance() {
		return new AgentSession();
	}
}
