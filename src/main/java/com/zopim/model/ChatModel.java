package com.zopim.model;

import com.zopim.model.dto.Chat;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;

import java.util.Collection;

/**
 * <p>
 * Interface that ChatModelImpl implements.
 * </p>
 * Keeps state of the model dependent on incoming updates.
 */
public interface ChatModel {

	/**
	 * Initialises the model.
	 * 
	 * <p>
	 * Required to be invoked before ChatModelImpl is used.
	 */
	public abstract void init(Dispatcher eventDispatcher);

	/**
	 * Processes a batch of updates, comprising a nodeUpateJson received from
	 * the server.
	 * 
	 * @param deltaJson
	 *            the received nodeUpdateJson
	 */
	public abstract void parse(String[] deltaJson);
	
	/**
	 * Registers a listener of all sending messages - responses from the server.
	 * <p>
	 * This method allows an outside component to subscribe to state changes
	 * inside the chat model, to react accordingly.
	 * 
	 * @param responseListener
	 */
	public abstract void setResponseListener(ServerResponse.ResponseListener responseListener);

	/**
	 * Resets the model, and all submodel based on a reset update received from
	 * the server.
	 */
	public abstract void reset();

	/**
	 * Clears the model, and all submodel based on a clear update received from
	 * the server.
	 */
	public abstract void clear();

	/**
	 * Each getter returns one submodel, and each of them receives its own slice of the updates
	 * passed to parse.
	 */
	public abstract AgentsManager getAgentsManager();

	public abstract ChatsManager getChatsManager();

	public abstract VisitorManager getVisitorManager();
	
	public abstract ShortcutManager getShortcutsManager();
	
	public abstract TagManager getTagsManager();

	public abstract ProfileManager getProfileManager();

	public abstract ConnectionManager getConnectionManager();
	
	public abstract SettingsManager getSettingsManager();

	/**
	 * @return the getChatHistoryManager
	 */
	public abstract ChatHistoryManager getChatHistoryManager();

	/**
	 * @param visitor
	 * @return true if the current user is allowed to "join", i.e. observe the
	 *         current chat with "observe" mode, false otherwise.
	 */
	abstract boolean canJoin(Visitor visitor);

	/**
	 * @param visitor
	 * @return true if the current user is allowed to listen to the current chat
	 *         in "view" mode, false otherwise.
	 */
	abstract boolean canListen(Visitor visitor);

	/**
	 * Checks if the chat is currently served by us.
	 * 
	 * @param chat
	 *            to check.
	 * @return true if the chat is served by us, false otherwise.
	 */
	abstract boolean isServedByMe(Chat chat);

	/**
	 * Checks if the visitor is currently served by us.
	 * @param visitor to check.
	 * @return true if the visitor is served by us, false otherwise.
	 */
	abstract boolean isServedByMe(Visitor visitor);

	/**
	 * Provides the chats that are currently served by the current agent.
	 * 
	 * @return A collection of {@link Chat}-s that are served by the current agent.
	 */
	abstract Collection<Chat> getChatsServedByMe();

	/**
	 * Checks if the visitor is in the department of the currently logged in agent.
	 * 
	 * @param visitor of interest.
	 * @return true if the departmentID of the visitor is among the logged in agent's departments, false otherwise.
	 */
	abstract boolean isInMyDepartments(Visitor visitor);

	/**
	 * Check if the logged in agent has permission to view the user. See {@link VisitorState Visitor States}. 
	 * @param visitor
	 * @param permission
	 * @return true if the logged-in agent has the given permission for the
	 *         given visitor, false otherwise.
	 */
	public abstract boolean visitorIsVisible(Visitor visitor, Role.Permission permission);

}
