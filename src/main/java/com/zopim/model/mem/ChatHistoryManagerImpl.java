package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.ChatHistoryManager;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.mem.parser.ChatHistoryParser;
import com.zopim.model.mem.parser.LogEntryParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatHistoryManagerImpl extends ManagerImpl implements
        ChatHistoryManager, ParseConstants {

    private List<Callback<Collection<ChatHistory>>> mChatHistoryListListeners;
    private List<Callback<ChatHistory>> mChatHistoryListeners;

    private int mNumDeleted;
    private int mNumFound;
    private int mStartRowIndex;
    private Dispatcher mDispatcher;
    private ChatHistoryParser mChatHistoryParser;
    private Map<String, ChatHistory> mChatHistoryList;
    private LogEntryParser mLogEntryParser;

    public ChatHistoryManagerImpl(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        mChatHistoryListListeners = new ArrayList<Callback<Collection<ChatHistory>>>();
        mChatHistoryListeners = new ArrayList<Callback<ChatHistory>>();
        mChatHistoryList = new LinkedHashMap<String, ChatHistory>();
        mChatHistoryParser = new ChatHistoryParser();
        mLogEntryParser = new LogEntryParser();
    }

    /**
     * Parsing History Messages updates
     *
     * @param historyMessagesUpdate
     */
    private void parseHistoryMessagesUpdates(JSONObject historyMessagesUpdate) {

        // Each key is a chat id whose value holds the chat's history. Parsing stops at the first
        // key without an object, and returns at the first chat that cannot be parsed.
        Iterator<?> iterator = historyMessagesUpdate.keys();

        while (iterator.hasNext()) {
            String chatId = iterator.next().toString();
            JSONObject historyUpdate = historyMessagesUpdate.optJSONObject(chatId);

            if (chatId != null && historyUpdate != null) {
                ChatHistory chatHistory = mChatHistoryList.get(chatId);
                ChatHistory update = null;

                if (chatHistory == null) {
                    update = mChatHistoryParser.parseChatHistoryFromLogs(chatId, historyUpdate);
                } else {
                    update = mChatHistoryParser.updateChatHistoryFromLogs(
                            chatHistory, historyUpdate);
                }

                if (update == null) {
                    return;
                }

                JSONObject logLines = historyUpdate.optJSONObject("history");
                if (logLines != null) {
                    Iterator<String> li = logLines.keys();
                    // Only the newest message and the newest rating in this batch set the summary.
                    // Entries without a timestamp are ignored, and a batch with no history object
                    // leaves the summary as it was.
                    Long lastMessageTime = null;
                    String lastMessage = null;
                    Long finalRatingTime = null;
                    LogEntry.Rating finalRating = null;

                    while (li.hasNext()) {
                        String key = li.next();
                        // Log keys must be numeric ids, otherwise NumberFormatException is thrown.
                        Long logId = Long.valueOf(key);

                        // A log id set explicitly to null removes that event from the chat.
                        if (explicitlyNull(logLines, key)) {
                            update.removeChatEvent(logId);
                        } else {
                            JSONObject item = logLines.optJSONObject(key);
                            LogEntry log = update.getChatEvent(logId);

                            // Unknown log ids create a new entry before its core data is parsed
                            // into it.
                            if (log == null) {
                                log = new LogEntry();
                                log.setId(logId);
                                update.addChatEvent(log);
                            }

                            LogEntry entry = mLogEntryParser.parseLogEntryCoreData(item, log);

                            if (entry.getType() == LogEntry.Type.AGENT_MSG
                                    || entry.getType() == LogEntry.Type.VISITOR_MSG) {

                                if (entry.getTimestamp() != null) {
                                    if (lastMessageTime == null
                                            || entry.getTimestamp() > lastMessageTime) {
                                        lastMessageTime = entry.getTimestamp();
                                        lastMessage = entry.getMessage();
                                    }
                                }
                            } else if (entry.getType() == LogEntry.Type.RATING) {

                                if (entry.getTimestamp() != null) {
                                    if (finalRatingTime == null
                                            || entry.getTimestamp() > finalRatingTime) {
                                        finalRatingTime = entry.getTimestamp();
                                        finalRating = entry.getRating();
                                    }
                                }
                            }
                        }
                    }

                    // Each value is set only when this batch holds one, so a batch with no
                    // messages or ratings keeps the previous ones.
                    if (lastMessageTime != null) {
                        update.setLastMessage(lastMessage);
                    }
                    if (finalRatingTime != null) {
                        update.setFinalRating(finalRating);
                    }
                }

                // Add updates to list and dispatch callbacks
                mChatHistoryList.put(chatId, update);
                // Listeners are notified once per chat, and each call blocks until the dispatch
                // has run.
                runHistoryMessagesUpdatesDispatch(chatId);
            } else {
                break;
            }
        }

    }

    /**
     * Parsing History agent and visitor updates
     *
     * @param update
     *            The {@link JSONObject} update to be parsed
     */
    private void parseHistoryUpdates(JSONObject update) {
        // A full results list replaces the whole map rather than merging into it. A missing
        // results object leaves the map empty.
        Map<String, ChatHistory> chatHistoryList = new HashMap<String, ChatHistory>();
        JSONObject results = update.optJSONObject("results");

        if (results != null) {
            Iterator<?> chatData = results.keys();
            while (chatData.hasNext()) {
                String chatId = chatData.next().toString();
                JSONObject chat = results.optJSONObject(chatId);
                ChatHistory chatHistory = mChatHistoryParser.parseChatHistory(chatId, chat);
                chatHistoryList.put(chatId, chatHistory);
            }
        }

        // The replacement is a HashMap, so the insertion order kept by the initial LinkedHashMap
        // is lost after the first full list.
        mChatHistoryList = chatHistoryList;
    }

    /**
     * Dispatch wrapper method for HistoryMessages triggering the history
     * listeners. Meant to go through {@link CallbackRunner}.
     *
     * @param chatId
     *            The id of the updated {@link ChatHistory}
     */
    private void runHistoryMessagesUpdatesDispatch(final String chatId) {

        final DispatchLock dispatchLock = new DispatchLock();

        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                new CallbackRunner<ChatHistory>(mChatHistoryListeners,
                        mChatHistoryList.get(chatId)).run();
                dispatchCompleted(dispatchLock);
            }
        });

        // Block until the dispatch has occurred
        waitForDispatch(dispatchLock);
    }

    /**
     * Dispatch wrapper method for History triggering the history listeners.
     * Meant to go through {@link CallbackRunner}.
     */
    private void runHistoryUpdatesDispatch() {

        final DispatchLock dispatchLock = new DispatchLock();

        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                new CallbackRunner<Collection<ChatHistory>>(mChatHistoryListListeners,
                        getChatHistoryList()).run();
                dispatchCompleted(dispatchLock);
            }
        });

        // Block until the dispatch has occurred
        waitForDispatch(dispatchLock);
    }

    /**
     * Clear History list
     */
    @Override
    public void clear() {
        mChatHistoryList.clear();
        mNumDeleted = 0;
        mNumFound = 0;
        mStartRowIndex = 0;
    }

    /**
     * Returns the {@link ChatHistory} with the given id
     *
     * @param chatId
     *            The {@link ChatHistory} id to be retrieved
     *
     * @return The {@link ChatHistory} for the id
     */
    @Override
    public ChatHistory getChatHistory(String chatId) {
        return mChatHistoryList.get(chatId);
    }

    /**
     * Returns all currently saved {@link ChatHistory}'s
     *
     * @return The currently saved {@link ChatHistory}'s
     */
    @Override
    public Collection<ChatHistory> getChatHistoryList() {
        return mChatHistoryList.values();
    }

    /**
     * Get currently deleted rows
     *
     * @return The currently deleted rows
     */
    @Override
    public int getNumDeleted() {
        return mNumDeleted;
    }

    /**
     * Get current number of found rows
     *
     * @return The current number of found rows
     */
    @Override
    public int getNumFound() {
        return mNumFound;
    }

    /**
     * Get start row index
     *
     * @return The start row index
     */
    @Override
    public int getStartRowIndex() {
        return mStartRowIndex;
    }

    /**
     * Listen to updates for {@link ChatHistory}
     *
     * @param listener
     *            The {@link Callback} listener
     */
    @Override
    public void listenToChatHistory(Callback<ChatHistory> listener) {
        if (!mChatHistoryListeners.contains(listener)) {
            mChatHistoryListeners.add(listener);
        }
    }

    /**
     * Listen to updates for {@link ChatHistory} list
     *
     * @param listener
     *            The {@link Callback} listener
     */
    @Override
    public void listenToChatHistoryList(Callback<Collection<ChatHistory>> listener) {
        if (!mChatHistoryListListeners.contains(listener)) {
            mChatHistoryListListeners.add(listener);
        }
    }

    /**
     * Parse chat history list or history messages updates
     *
     * @param updates
     *            The {@link NodeUpdate} list
     *
     * @param model
     *            The {@link ChatModel}
     */
    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model) {
        for (NodeUpdate update : updates) {
            JSONObject historyUpdate = update.getUpdate();

            if (historyUpdate != null && !historyUpdate.equals(JSONObject.NULL)) {

                // Paging counters are reset to 0 by any update that lacks them, including
                // message-only updates.
                mStartRowIndex = jsonInt(historyUpdate, "start$int", 0);
                mNumDeleted = jsonInt(historyUpdate, "numDeleted$int", 0);
                mNumFound = jsonInt(historyUpdate, "numFound$int", 0);

                // A status of "ok" marks a full history search result. Other updates without
                // "results" are treated as per-chat message changes, and the remaining ones are
                // ignored.
                if ("ok".equals(jsonString(historyUpdate, "__status$string", null))) {
                    parseHistoryUpdates(historyUpdate);
                    runHistoryUpdatesDispatch();
                } else if (!historyUpdate.has("results")) {
                    parseHistoryMessagesUpdates(historyUpdate);
                }
            }
        }
    }

    /**
     * Remove chat history list listener
     *
     * @param listener
     *            The {@link Callback} listener
     */
    @Override
    public void removeChatHistoryListListener(Callback<?> listener) {
        mChatHistoryListListeners.remove(listener);
    }

    /**
     * Remove chat history listener
     *
     * @param listener
     *            The {@link Callback} listener
     */
    @Override
    public void removeChatHistoryListener(Callback<?> listener) {
        mChatHistoryListeners.remove(listener);
    }
}
