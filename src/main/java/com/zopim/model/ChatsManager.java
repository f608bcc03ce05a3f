package com.zopim.model;

import com.zopim.model.dto.Chat;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.model.mem.ChatsManagerImpl;
import com.zopim.model.mem.LogEntryUpdates;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Manages the submodel of Chat-s in the model.
 * </p>
 * Provides the list of Chat-s, accessed by visitor JID (since there is always
 * only a one-on-one chat between a visitor and another agent.)
 * <p>
 * </p>
 * A chat is a private conversation, that involves only 2 parties - an agent and
 * a visitor.
 * <p>
 * </p>
 */
public interface ChatsManager extends Manager {

	/**
	 * Chats are keyed by visitor channel name, the same key that getChat(String) takes.
	 */
	public Collection<Chat> getChatsList();

	public abstract Chat getChat(String visitorChannelName);

	public abstract Chat getChat(Visitor visitor);

	/**
	 * Maps a key to the log entries for that key that have not yet been confirmed by the server.
	 */
	public abstract  Map<String, List<LogEntry>> getUnsentMessages();
	
	public abstract void listenToChatList(Callback<ChatUpdates> chatListCallback); 

	public abstract void listenToChatLogs(Callback<Map<String, LogEntryUpdates>> chatLogsCallback);
	
	/**
	 * Typing listeners use the TypingCallback type from ChatsManagerImpl rather than the generic
	 * Callback.
	 */
	public abstract void listenToChatTyping(ChatsManagerImpl.TypingCallback typingCallback);
	
	public abstract void removeListener(Callback<?> callback);
	
	/**
	 * Returns the visitor's messages in the given chat as string pairs.
	 */
	Map<String, String> getVisitorMessages(Chat chat);
	

	/** Set the timeout before a message is considered failed to be sent to the server.
	 *  
	 * @param timeout
	 */
	abstract void setSendTimeout(long timeout);
}
