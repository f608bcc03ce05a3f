/*
 * Declares the chat-history submodel: lookup by visitor ID, the full collection, separate
 * listeners for one history and for the list, each removed by its matching method, and found,
 * deleted and start-row counts.
 */
package com.zopim.model;

import com.zopim.model.dto.ChatHistory;

import java.util.Collection;

public interface ChatHistoryManager extends Manager {

	public abstract void listenToChatHistory(Callback<ChatHistory> chatHistoryListener);

	public abstract void listenToChatHistoryList(Callback<Collection<ChatHistory>> callback);

	public abstract void removeChatHistoryListListener(Callback<?> callback);

	public abstract void removeChatHistoryListener(Callback<?> callback);

	public abstract ChatHistory getChatHistory(String visitorId);

	public abstract Collection<ChatHistory> getChatHistoryList();

	public abstract int getNumDeleted();

	public abstract int getNumFound();

	public abstract int getStartRowIndex();

}
