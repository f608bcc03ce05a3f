package com.zopim.model;

import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Visitor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Manages the sub-model of the Visitor-s in the model.
 * </p>
 * Provides the list of visitors, accessed by visitor ID.
 * <p>
 * Visitor-s can be updated, registered to various callbacks, and deleted.
 *
 */
public interface VisitorManager extends Manager {

	/**
	 * @return all visitors in the list.
	 */
	public abstract Collection<Visitor> getVisitorList();

	public abstract Visitor getVisitor(String visitorId);

	/**
	 * Looks up a visitor from a chat, which the chat manager keys by visitor channel name.
	 */
	public abstract Visitor getVisitor(Chat chat);
	
	/**
	 * Incoming visitors are delivered as a map keyed by visitor ID, like getIncomingVisitors.
	 */
	public abstract void listenToIncoming(Callback<Map<String, Visitor>> callback);
	
	public abstract Map<String, Visitor> getIncomingVisitors();
	
	public abstract void listenToTrigger(Callback<List<Visitor>> callback);
	
	/**
	 * Delivers per-visitor updates paired with a VisitorState, which can be null because
	 * enumForApiValue returns null for a null value.
	 */
	void listenToVisitorList(Callback<List<ListUpdate<Visitor, VisitorState>>> callback);
	
	void listenToVisitors(Callback<Map<String, Visitor>> callback);

	public abstract void removeListener(Callback<?> callback);

	/**
	 * Takes the profile explicitly, so the result depends on the profile the caller passes in.
	 */
	public abstract boolean isServedByMe(Visitor visitor, Profile profile);
}
