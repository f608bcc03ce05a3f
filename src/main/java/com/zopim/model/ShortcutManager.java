package com.zopim.model;

import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Shortcut;

import java.util.Collection;
import java.util.List;

/**
 * Holds all shortcuts in the chat room.
 * 
 * Provides the list of shortcuts, accessed by shortcut JID.
 * 
 * <p>
 * Shortcuts can be updated, registered to various callbacks, and deleted.
 *
 */
public interface ShortcutManager extends Manager {

	public abstract Collection<Shortcut> getShortcutsList();

	public abstract Shortcut getShortcut(String key);

	/**
	 * The second type parameter of ListUpdate is a String here, where agents and visitors use a
	 * state enum.
	 */
	public abstract void listenToShortcuts(
			Callback<List<ListUpdate<Shortcut, String>>> callback);

	public abstract void removeListener(Callback<?> callback);

}
