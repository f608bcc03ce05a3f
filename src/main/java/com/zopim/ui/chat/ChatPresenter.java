/*
 * Keeps a chat screen's log, typing indicator and state messages in step with the session model
 * for a visitor, a given channel, or the next visitor served from the server. Each setter
 * (setSession, setVisitorNick, setChannel, setAgentMode) calls refresh(). refresh() returns early
 * until a session is set and LOADED and either a nickname or agent mode is present. It then
 * resolves the visitor and chat, attaches the chat or requests it, and registers listeners.
 * attachChat rebuilds ChatLogAdapter and logEntriesById from the full log, and later log updates
 * are applied to both incrementally on the main thread. detach() removes every listener and the
 * idle timer; stop() only makes later log updates and server replies be ignored.
 */
package com.zopim.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zopim.ZopimApp;
import com.zopim.model.Callback;
import com.zopim.model.ServerResponse;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.model.mem.ChatsManagerImpl;
import com.zopim.model.mem.LogEntryUpdates;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import binding.ChatBinder;
import chat2.ChatInfoMapper;
import chat.LanguageUtils;
import chat.pastchat.PastChatState;
import chat.ResponseCallback;
import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.AppUtils;
import app.support.Comparisons;
import app.support.Logger;
import app.support.LoggerFactory;

public class ChatPresenter {

    protected static final Logger log = LoggerFactory.getLogger(ChatPresenter.class);

    final ChatView view;
    protected final RecyclerView recyclerView;
    protected final Context context;

    protected final ChatBinder chatBinder;
    private ChatInfoMapper chatInfoMapper;
    /**
     * Null until the first attachChat and replaced by a new adapter on each attach; many methods
     * check hasAdapter() before using it.
     */
    ChatLogAdapter chatLogAdapter;
    protected AgentSession session;
    /**
     * Set by requestChat() so only one listenToChat request is outstanding; cleared when a chat is
     * attached, its log arrives, the visitor's served state changes, or refreshState() runs.
     */
    boolean requestPending;
    protected boolean agentMode;
    protected String channel;
    protected String visitorNick;

    /**
     * 40-second timer that fires view.onIdle() if no chat is attached in time; cancelled by
     * attachChat and detach.
     */
    private Timer idleTimer;
    /**
     * "agent:" plus the profile id, set on attach and compared with each new entry's nickname to
     * flag the agent's own messages.
     */
    private String ownNickname;
    protected Visitor visitor;
    Chat chat;

    private boolean stopped = false;
    private String preferredLang;

    /**
     * Non-null means a typing callback is registered, which keeps listenForTyping from registering
     * twice; cleared in detach.
     */
    private ChatsManagerImpl.TypingCallback typingCallback;

    /**
     * Log listener used by refresh(). With no chat yet, it attaches the first updated channel's
     * chat if that chat belongs to the current visitor. Otherwise it applies updates for the
     * attached channel only.
     */
    private final Callback<Map<String, LogEntryUpdates>> logUpdatesListener = new Callback<Map<String, LogEntryUpdates>>() {
        @Override
        public void response(Map<String, LogEntryUpdates> updates) {
            if (stopped) {
                return;
            }
            final ChatConnectionState connState = session.getConnectionState();
            for (Map.Entry<String, LogEntryUpdates> entry : updates.entrySet()) {
                if (chat == null) {
                    Chat candidate = session.getChatModel().getChatsManager().getChat(entry.getKey());
                    if (candidate != null && visitor != null && visitor.getNickname().equals(candidate.getVisitorNick())) {
                        attachChat(candidate);
                        view.onChatAttached(candidate);
                    }
                    return;
                }
                if (chat.getChannel().equals(entry.getKey())) {
                    // Log data for the attached channel has arrived, so the outstanding chat
                    // request is treated as answered.
                    requestPending = false;
                    if (!hasAdapter()) {
                        attachChat(chat);
                        return;
                    }
                    chat = session.getChatModel().getChatsManager().getChat(entry.getKey());
                    applyLogUpdates(connState, entry.getValue());
                }
            }
        }
    };

    /**
     * Looks only at the update for the visitor's channel. It attaches that chat when the visitor
     * has no last message and lacks served-by data, then pushes any changed last-read time to the
     * adapter and rebinds the header.
     */
    private final Callback<ChatUpdates> chatListListener = new Callback<ChatUpdates>() {
        @Override
        public void response(ChatUpdates updates) {
            if (visitor != null) {
                ListUpdate<Chat, String> chatUpdate = updates.getUpdate(visitor.getChannel());
                if (chatUpdate != null && visitor.getLastMessage() == null && (visitor.getServedBy() == null || visitor.getServedPretty() == null)) {
                    attachChat(chatUpdate.getObject());
                }

                if (chat != null && chatUpdate != null && chatUpdate.getObject() != null) {
                    if (chat.getLastRead() != null && !chat.getLastRead().equals(chatUpdate.getObject().getLastRead())) {
                        chatLogAdapter.setLastReadTime(chatUpdate.getObject().getLastRead());
                    }
                    chatBinder.bind(chatUpdate.getObject());
                }
            }
        }
    };

    /**
     * Tracks changes to the current visitor, matched by nickname: it starts typing listening on
     * the transition to served by me, updates the shown name and reports state changes.
     */
    private final Callback<Map<String, Visitor>> visitorListener = new Callback<Map<String, Visitor>>() {
        @Override
        public void response(Map<String, Visitor> visitors) {
            if (visitor == null) {
                return;
            }
            Visitor modifiedVisitor = visitors.get(visitor.getNickname());
            if (modifiedVisitor == null) {
                return;
            }
            // listen for typing once the visitor becomes served by me
            if (!session.getChatModel().isServedByMe(visitor)
                    && session.getChatModel().isServedByMe(modifiedVisitor)) {
                listenForTyping();
            }

            if (!Comparisons.equalsNullSafe(visitor.getDisplayName(), modifiedVisitor.getDisplayName())) {
                view.showVisitorName(modifiedVisitor.getDisplayName());
            }

            final VisitorState oldState = visitor.getState();
            final VisitorState newState = modifiedVisitor.getState();
            // Replaced before the comparisons below, so later isServedByMe() calls see the new
            // visitor.
            visitor = modifiedVisitor;

            if (oldState != newState) {
                // SERVED and INCOMING both count as served. Example: SERVED to ONLINE flips served
                // to false and re-requests the chat; INCOMING to SERVED does not, unless the old
                // state was OFFLINE.
                boolean nowServed = newState == VisitorState.SERVED || (modifiedVisitor.getState() == VisitorState.INCOMING);
                boolean wasServed = oldState == VisitorState.SERVED || oldState == VisitorState.INCOMING;
                if (wasServed != nowServed || oldState.equals(VisitorState.OFFLINE)) {
                    requestPending = false;
                    requestChat();
                }
                view.onStateChanged(oldState, modifiedVisitor.getState());
            }
        }
    };
    /**
     * Entries of the attached chat by id, rebuilt on each attach. It keeps an already known entry
     * from being added twice and is kept in step with adapter edits.
     */
    private final Map<Long, LogEntry> logEntriesById = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    ChatPresenter(Context context, RecyclerView recyclerView, ChatView view, ChatBinder chatBinder) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.view = view;
        this.chatInfoMapper = new ChatInfoMapper(context);
        this.chatBinder = chatBinder;
    }

    /**
     * Reads the app's auto-translate notification setting on every call, so a change applies to
     * the next entry checked.
     */
    private boolean isTranslationEnabled() {
        return ((ZopimApp) context.getApplicationContext()).getSessionManager().getNotificationSettings().isAutoTranslate();
    }

    void setAgentMode(boolean agentMode) {
        this.agentMode = agentMode;
        refresh();
    }

    /**
     * Kept in preferredLang so the adapter that attachChat builds later gets the language too; no
     * refresh happens.
     */
    void setLanguage(String lang) {
        this.preferredLang = lang;
        if (chatLogAdapter != null) {
            chatLogAdapter.setTranslationLanguage(preferredLang);
        }
    }

    void setVisitorNick(String visitorNick) {
        this.visitorNick = visitorNick;
        refresh();
    }

    protected boolean isServedByMe() {
        return session.getChatModel().isServedByMe(visitor);
    }

    /**
     * Replaces any running idle timer. After 40,000 ms it calls view.onIdle() on the Timer's own
     * thread, not the main thread.
     */
    void startIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                idleTimer = null;
                view.onIdle();
            }
        }, 40000L);
    }

    /**
     * Registers only when a chat exists and nothing is registered yet; the callback is tied to the
     * channel of the chat attached at that moment.
     */
    private void listenForTyping() {
        if (chat != null && typingCallback == null) {
            typingCallback = new ChatsManagerImpl.TypingCallback(chat.getChannel()) {
                @Override
                public void response(List<String> typingNamesList) {
                    view.showTyping(typingNamesList);
                }
            };
            session.getChatModel().getChatsManager().listenToChatTyping(typingCallback);
        }
    }

    void setTyping(boolean typing) {
        if (hasAdapter()) {
            chatLogAdapter.setTyping(typing);
        }
    }

    /**
     * Order matters: the idle timer is cancelled and this.chat is set before isServedByMe(), which
     * the agent subclass reads from the chat.
     */
    void attachChat(Chat chat) {
        log.debug("Attach chat");
        chatBinder.bind(chat);
        ownNickname = "agent:" + session.getChatModel().getProfileManager().getProfile().getId();
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        this.chat = chat;
        requestPending = false;
        logEntriesById.clear();
        final boolean isTranslatedChat = session.getTranslationService().isTranslating(chat);
        final String myLang = LanguageUtils.normalizeLanguage(Locale.getDefault().getLanguage());
        String latestLang = null;
        long latestId = 0;
        // For the translation offer, the foreign-language entry with the highest id wins. Example:
        // device "en", entries id 3 "fr" and id 7 "de" give "de"; ids at or below 0 are never
        // picked.
        for (LogEntry entry : this.chat.getChatLog()) {
            logEntriesById.put(entry.getId(), entry);
            if (isTranslationEnabled() && !isTranslatedChat) {
                final String langCode = entry.getLangCode();
                if (langCode != null && !langCode.equals(myLang)
                        && entry.getId() > latestId) {
                    latestId = entry.getId();
                    latestLang = langCode;
                }
            }
        }
        // The offer is shown only when LanguageUtils has a resource for that language (result not
        // -1), and then the analytics property is set.
        if (isTranslationEnabled()) {
            if (latestLang != null && LanguageUtils.translationResId(latestLang) != -1) {
                view.showTranslationOffer(latestLang);
                ((ZopimApp) context.getApplicationContext()).getAnalytics().setProperty("offered_translation", "true");
            }
        }
        final PastChatState pastChatState = chatInfoMapper.buildSessionInfo(chat, null);
        // A new adapter for each attach; setAdapter below replaces the previous one in the
        // RecyclerView.
        final ChatLogAdapter chatLogAdapter = new ChatLogAdapter(context, pastChatState);
        chatLogAdapter.setChatSession(session);
        chatLogAdapter.setItems(ChatLogAdapter.defaultGroup, this.chat.getChatLog());
        this.chatLogAdapter = chatLogAdapter;
        this.chatLogAdapter.setTranslationLanguage(this.preferredLang);
        recyclerView.setAdapter(this.chatLogAdapter);
        view.onChatAttached(this.chat);
        if (isServedByMe()) {
            listenForTyping();
        }
    }

    String getChannel() {
        return channel;
    }

    Chat getChat() {
        return chat;
    }

    int getLogCount() {
        if (hasAdapter()) {
            return chatLogAdapter.getItemCount();
        }
        return 0;
    }

    Visitor getVisitor() {
        return visitor;
    }

    /**
     * Clears chat and visitor before resolving them again. An unknown visitor shows offline and
     * returns before any listener is registered; otherwise the log and visitor listeners are
     * registered on every call that gets this far.
     */
    @SuppressLint("UseSparseArrays")
    protected void refresh() {
        if (!(visitorNick != null || agentMode) || session == null) {
            return;
        }
        final ChatConnectionState connState = session.getConnectionState();
        if (connState != ChatConnectionState.LOADED) {
            return;
        }
        chat = null;
        visitor = null;
        // Agent mode with neither nickname nor channel asks the server for the next visitor; the
        // callback sets both fields and calls refresh() again.
        if (agentMode && visitorNick == null && channel == null) {
            loadVisitorFromServer();
            return;
        }

        visitor = session.getChatModel().getVisitorManager().getVisitor(visitorNick);
        if (visitor != null) {
            chat = session.getChatModel().getChatsManager().getChat(visitor);
            session.getChatModel().getChatsManager().listenToChatList(chatListListener);
            // No chat yet: the idle timer covers the wait while the chat request is sent.
            if (chat == null) {
                startIdleTimer();
                requestChat();
            } else {
                attachChat(chat);
            }
        } else {
            if (session.getConnectionState().equals(ChatConnectionState.LOADED)) {
                view.showOffline();
                requestPending = false;
                return;
            }
        }
        session.getChatModel().getChatsManager().listenToChatLogs(logUpdatesListener);
        session.getChatModel().getVisitorManager().listenToVisitors(visitorListener);
    }

    protected boolean isAgentChatMode() {
        return false;
    }

    /**
     * Four outcomes: a nickname known to the local visitor manager triggers a refresh; an unknown
     * nickname shows "no visitor"; no nickname or a failure only hides loading. A success reply is
     * ignored after stop().
     */
    private void loadVisitorFromServer() {
        session.getChatApi().serveNextChat(new ResponseCallback() {
            @Override
            public void onSuccess(ServerResponse response) {
                if (stopped) return;
                if (response.getVisitorNick() != null) {
                    Visitor nextVisitor = session.getChatModel().getVisitorManager().getVisitor(response.getVisitorNick());
                    if (nextVisitor != null) {
                        visitorNick = nextVisitor.getNickname();
                        channel = nextVisitor.getChannel();
                        refresh();
                    } else {
                        view.showNoVisitor();
                    }
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void onFailure(ServerResponse response) {
                view.hideLoading();
            }
        });
    }

    boolean hasAdapter() {
        return chatLogAdapter != null;
    }

    /**
     * Sends at most one listenToChat request until requestPending is cleared; agent chat mode
     * never sends one.
     */
    void requestChat() {
        if (!requestPending && !isAgentChatMode()) {
            session.getChatApi().listenToChat(channel, visitorNick, null, null);
            requestPending = true;
        }
    }

    /**
     * Clears requestPending first so the refresh and the requestChat call below may send a new
     * request. Then it shows offline, re-requests and reloads, or shows chat info, depending on
     * the visitor.
     */
    void refreshState() {
        requestPending = false;
        refresh();
        if (visitor != null) {
            if (visitor.getState() == VisitorState.OFFLINE) {
                view.showOffline();
            } else if (chat == null) {
                requestChat();
                if (chatLogAdapter != null) {
                    chatLogAdapter.reload();
                }
            } else {
                view.showChatInfo();
            }
        }
    }

    /**
     * Only sets the flag; listeners stay registered until detach().
     */
    void stop() {
        stopped = true;
    }

    void detach() {
        if (session != null) {
            session.getChatModel().getChatsManager().removeListener(logUpdatesListener);
            session.getChatModel().getChatsManager().removeListener(chatListListener);
            session.getChatModel().getVisitorManager().removeListener(visitorListener);
            session.getChatModel().getChatsManager().removeListener(typingCallback);
            typingCallback = null;
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * Runs later on the main thread and uses chatLogAdapter, so callers check hasAdapter() first.
     * Each update is handled by kind: no new state means a removal, applied only when LOADED; no
     * previous state means an addition; otherwise it is a change.
     */
    void applyLogUpdates(final ChatConnectionState connState, final LogEntryUpdates updates) {
        ((ZopimApp) context.getApplicationContext()).getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final String myLang = LanguageUtils.normalizeLanguage(Locale.getDefault().getLanguage());
                boolean offeredTranslation = false;
                for (ListUpdate<LogEntry, Long> logEntryUpdate : updates.getUpdates()) {
                    final LogEntry entry = logEntryUpdate.getObject();
                    if (logEntryUpdate.getNewState() == null) {
                        if (connState == ChatConnectionState.LOADED) {
                            logEntriesById.remove(entry.getId());
                            chatLogAdapter.removeEntry(entry);
                        }
                        continue;
                    }
                    // New entries are skipped if CONFIRMED while the connection is not LOADED, or
                    // if their id is already known.
                    if (logEntryUpdate.getPreviousState() == null) {
                        if (entry.getStatus().equals(LogEntry.Status.CONFIRMED)
                                && connState != ChatConnectionState.LOADED) {
                            continue;
                        }
                        if (logEntriesById.containsKey(entry.getId())) {
                            continue;
                        }
                        logEntriesById.put(entry.getId(), entry);
                        addLogEntry(entry);
                        if (isTranslationEnabled() && !offeredTranslation) {
                            offeredTranslation = maybeOfferTranslation(entry, myLang);
                        }
                        continue;
                    }
                    // if logentry was updated by id, but it's not adjacent to the previous or next positions, then remove the previous add as a new

                    final LogEntry prevEntry = new LogEntry();
                    prevEntry.setId(logEntryUpdate.getPreviousState());
                    if (entry.getId().equals(prevEntry.getId())) {
                        logEntriesById.put(entry.getId(), entry);
                        chatLogAdapter.replaceEntry(prevEntry, entry);
                    } else {
                        // Changed id: if the old entry is last, it is replaced in place; otherwise
                        // positions decide. Example: old at index 5 and new position 6 means
                        // adjacent, so replace; new position 2 means add the new entry and remove
                        // the old.
                        LogEntry lastEntry = chatLogAdapter.getEntry(chatLogAdapter.getItemCount() - 1);
                        logEntriesById.put(entry.getId(), entry);
                        logEntriesById.remove(prevEntry.getId());
                        if (lastEntry != null && lastEntry.getId().equals(prevEntry.getId())) {
                            chatLogAdapter.replaceEntry(prevEntry, entry);
                        } else {
                            final int indexOfOld = chatLogAdapter.indexOfEntry(prevEntry);
                            final int indexOfNew = chatLogAdapter.positionOf(entry);

                            if (indexOfOld == -1) {
                                addLogEntry(entry);
                            } else if (Math.abs(indexOfNew - indexOfOld) == 1) {
                                chatLogAdapter.replaceEntry(prevEntry, entry);
                            } else {
                                addLogEntry(entry);
                                chatLogAdapter.removeEntry(prevEntry);
                            }
                        }
                    }

                    // offeredTranslation limits the check to the first matching entry of each
                    // batch.
                    if (isTranslationEnabled() && !offeredTranslation) {
                        offeredTranslation = maybeOfferTranslation(entry, myLang);
                    }
                }
            }
        });
    }

    /**
     * Returns true for any foreign-language entry in an untranslated chat, even when no language
     * resource exists and nothing is shown, so the rest of the batch is not checked.
     */
    private boolean maybeOfferTranslation(LogEntry entry, String myLang) {
        if (getChat() == null) {
            return false;
        }
        final boolean isTranslatedChat = session.getTranslationService().isTranslating(getChat());
        final String langCode = entry.getLangCode();
        if (!isTranslatedChat && langCode != null && !langCode.equals(myLang)) {
            if (LanguageUtils.translationResId(langCode) != -1) {
                view.showTranslationOffer(langCode);
                ((ZopimApp) context.getApplicationContext()).getAnalytics().setProperty("offered_translation", "true");
            }
            return true;
        }
        return false;
    }

    /**
     * Adds to the adapter, records an exception when the entry has no nickname, and tells the view
     * whether the entry is the agent's own.
     */
    private void addLogEntry(LogEntry entry) {
        chatLogAdapter.addEntry(entry);
        if (entry.getNickname() == null) {
            AppUtils.recordException(new RuntimeException("No LogEntry nick available: [conn=" + session.getConnectionState() + "]" + " [channel=" + channel + "]"
                    + "[visitor=" + visitorNick + "]"));
        }
        view.addEntry(entry.getNickname() != null && entry.getNickname().equals(ownNickname), entry.getStatus());
    }

    void setSession(AgentSession session) {
        this.session = session;
        refresh();
    }

    void setChannel(String channel) {
        this.channel = channel;
        refresh();
    }

    /**
     * Calls the presenter makes to the screen. onIdle comes from the idle Timer thread, and
     * addEntry from the main thread through applyLogUpdates.
     */
    interface ChatView {

        void showOffline();

        void showChatInfo();

        void onIdle();

        void onStateChanged(VisitorState oldState, VisitorState newState);

        void addEntry(boolean own, LogEntry.Status status);

        void hideLoading();

        void onChatAttached(Chat chat);

        void showNoVisitor();

        void showVisitorName(String displayName);

        void showTyping(List<String> nicks);

        void showTranslationOffer(String languageCode);
    }
}
