package com.zopim.model;

import com.zopim.model.dto.Agent;
import com.zopim.model.dto.ListUpdate;

import java.util.Collection;
import java.util.List;

/**
 * Holds all agents in the chat room.
 * 
 * Provides the list of agents, accessed by agent JID.
 * 
 * <p>
 * Agents can be updated, registered to various callbacks, and deleted.
 *
 */
public interface AgentsManager extends Manager {

	/**
	 * Agents are keyed by agent JID, the same key that getAgent takes.
	 */
	public abstract Collection<Agent> getAgentsList();

	public abstract com.zopim.model.dto.Agent getAgent(String key);

	/**
	 * Each notification carries a list of per-agent updates paired with an AgentStatus.
	 */
	public abstract void listenToAgents(Callback<List<ListUpdate<Agent, AgentStatus>>> callback);

	/**
	 * Takes any Callback type, so it can remove a listener registered with listenToAgents.
	 */
	public abstract void removeListener(Callback<?> callback);

}
