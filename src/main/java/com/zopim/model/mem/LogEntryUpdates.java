/*
 * Adapts AbstractListUpdate to chat log entries: entries are keyed by their Long id, looked up
 * with getChatEvent and listed from getChatLog of the chat given at construction, and new ones
 * start as empty LogEntry objects.
 */
package com.zopim.model.mem;

import com.zopim.model.dto.Chat;
import com.zopim.model.dto.LogEntry;

import java.util.Collection;

/**
 * LogEntry Helper, used to merge update list.
 */
public class LogEntryUpdates extends AbstractListUpdate<LogEntry, Long> {

    private final Chat mCurrentChat;

    @Override
    LogEntry getExistingEntryForKey(Long id) {
        return mCurrentChat.getChatEvent(id);
    }

    @Override
    Long getKeyFrom(LogEntry entry) {
        return entry.getId();
    }

    @Override
    LogEntry newEntry() {
        return new LogEntry();
    }

    public LogEntryUpdates(Chat currentChat) {
        mCurrentChat = currentChat;
    }

    @Override
    Collection<LogEntry> getExistingEntries() {
        return mCurrentChat.getChatLog();
    }

}
