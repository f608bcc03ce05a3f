/*
 * Plugs a chat map keyed by channel into the AbstractListUpdate hooks. Lookups, the set of
 * existing entries and new entries all come from this map and from Chat.
 */
package com.zopim.model.mem;

import com.zopim.model.dto.Chat;

import java.util.Collection;
import java.util.Map;

/**
 * Keeps {@link com.zopim.model.dto.Chat}'s for fast access
 *
 */
public class ChatUpdates extends AbstractListUpdate<Chat, String> {

    private final Map<String, Chat> mChats;

    /**
     * The map is kept by reference and not copied, so later changes to it are seen here.
     */
    ChatUpdates(Map<String, Chat> chats) {
        mChats = chats;
    }

    @Override
    Chat getExistingEntryForKey(String key) {
        return mChats.get(key);
    }

    @Override
    Collection<Chat> getExistingEntries() {
        return mChats.values();
    }

    @Override
    String getKeyFrom(Chat chat) {
        // A chat's channel is its key, which matches the keys of the map.
        return chat.getChannel();
    }

    @Override
    Chat newEntry() {
        return new Chat();
    }
}
