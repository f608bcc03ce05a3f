package com.zopim.model;

import java.util.Set;

/**
 * Holds the list of tags in the chat room.
 * 
 * Provides the list of tags available.
 * 
 * <p>
 * Tags can be updated, registered to various callbacks, and deleted.
 *
 */
public interface TagManager extends Manager {

	/**
	 * Tags have no IDs, so a listener receives the whole set on every change.
	 */
	public abstract Set<String> getTagSet();

	public abstract void listenToTags(Callback<Set<String>> callback);

	public abstract void removeListener(Callback<?> callback);
	

}
