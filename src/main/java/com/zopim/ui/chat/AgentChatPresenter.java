/*
 * Shows a chat between the signed-in agent and another agent by extending ChatPresenter, finding
 * the chat by agentId instead of by visitor nickname. refresh() does nothing until a session is
 * set and LOADED. It then looks for a matching chat in the chats list and attaches it; if none is
 * found, it starts the idle timer and waits on agentChatListListener. attachChat swaps that list
 * listener for agentLogUpdatesListener, which applies log updates to the shared chat and
 * chatLogAdapter. When the last log entry is MEMBER_LEAVE, the view gets a SERVED to ONLINE state
 * change.
 */
package com.zopim.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zopim.ZopimApp;
import com.zopim.model.Callback;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.model.mem.LogEntryUpdates;

import java.util.List;
import java.util.Map;

import binding.ChatBinder;
import app.chat.session.ChatConnectionState;

class AgentChatPresenter extends ChatPresenter {

    /**
     * Agent whose chat is shown, compared with Chat.getAgentId() when searching and on list and
     * log updates; null until setAgentId, so no chat matches before then.
     */
    private String agentId;

    @SuppressLint("UseSparseArrays")
    AgentChatPresenter(Context context, RecyclerView recyclerView, ChatView view,
                              ChatBinder chatBinder) {
        super(context, recyclerView, view, chatBinder);
    }

    /**
     * When no chat is attached yet, only the first channel in the map is examined, because that
     * branch returns after it whether or not a match was attached.
     */
    private final Callback<Map<String, LogEntryUpdates>> agentLogUpdatesListener = new Callback<Map<String, LogEntryUpdates>>() {

        @Override
        public void response(Map<String, LogEntryUpdates> updates) {
            final ChatConnectionState connState = session.getConnectionState();
            for (Map.Entry<String, LogEntryUpdates> entry : updates.entrySet()) {
                if (chat == null) {
                    Chat candidate = session.getChatModel().getChatsManager().getChat(entry.getKey());
                    if (candidate != null && candidate.isAgentChat() && candidate.getAgentId().equals(agentId)) {
                        attachChat(candidate);
                    }
                    return;
                }
                if (chat.getChannel().equals(entry.getKey())) {
                    // Without an adapter, attachChat builds the whole log from the chat, so the
                    // incremental update is skipped.
                    if (!hasAdapter()) {
                        attachChat(chat);
                        return;
                    }
                    // Re-reads the chat so the shared chat field holds the manager's latest object
                    // before the log entries are applied.
                    chat = session.getChatModel().getChatsManager().getChat(entry.getKey());
                    applyLogUpdates(connState, entry.getValue());

                    // A last entry of type MEMBER_LEAVE is reported to the view as a SERVED to
                    // ONLINE change. The updates are applied on the main thread, so the check
                    // runs there after them.
                    ((ZopimApp) context.getApplicationContext()).getMainHandler().post(() -> {
                        // Runs after the posted applyLogUpdates work, since both go through the
                        // same main-thread handler in posting order.
                        if (isVisitorGone()) {
                            view.onStateChanged(VisitorState.SERVED, VisitorState.ONLINE);
                        }
                    });
                }
            }
        }
    };

    /**
     * Registered by refresh() when no matching chat exists yet and removed by attachChat once one
     * is found; ignores updates until agentId is set.
     */
    private final Callback<ChatUpdates> agentChatListListener = new Callback<ChatUpdates>() {
        @Override
        public void response(ChatUpdates updates) {
            if (agentId != null) {
                for (ListUpdate<Chat, String> update : updates.getUpdates()) {
                    Chat updatedChat = update.getObject();
                    if (updatedChat.isAgentChat() && updatedChat.getAgentId().equals(agentId)) {
                        channel = updatedChat.getChannel();
                        attachChat(updatedChat);
                    }
                }
            }
        }
    };

    /**
     * True only with an adapter whose default group is non-empty and ends in a MEMBER_LEAVE entry.
     * An empty log, or a last entry with a null type, gives false.
     */
    boolean isVisitorGone() {
        if (chatLogAdapter == null) {
            return false;
        }
        boolean visitorGone = false;
        final List items = chatLogAdapter.getSection(ChatLogAdapter.defaultGroup).getItems();
        if (items.size() > 0) {
            final LogEntry item = (LogEntry) items.get(items.size() - 1);
            if (item.getType() != null) {
                visitorGone = item.getType().equals(LogEntry.Type.MEMBER_LEAVE);
            }
        }
        return visitorGone;
    }

    /**
     * Linear scan that returns the first agent chat for agentId and stores its channel; refresh()
     * relies on that channel side effect rather than on the return value.
     */
    private Chat findAgentChat() {
        if (session == null) {
            return null;
        }
        if (session.getChatModel() == null) {
            return null;
        }
        for (Chat chat : session.getChatModel().getChatsManager().getChatsList()) {
            if (chat.isAgentChat() && chat.getAgentId() != null && chat.getAgentId().equals(agentId)) {
                channel = chat.getChannel();
                return chat;
            }
        }
        return null;
    }

    @Override
    protected boolean isAgentChatMode() {
        return true;
    }

    /**
     * attachChat calls this after setting the chat field, so it is never reached with a null chat
     * from there; an agent chat therefore always starts typing listening.
     */
    @Override
    protected boolean isServedByMe() {
        return chat.isAgentChat();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void refresh() {
        if (session == null || session.getConnectionState() != ChatConnectionState.LOADED) {
            return;
        }

        // Searches only while no channel is known and no request is pending; otherwise the known
        // channel is used directly below.
        if (channel == null && !requestPending) {
            findAgentChat();
            if (channel == null) {
                startIdleTimer();
                session.getChatModel().getChatsManager().listenToChatList(agentChatListListener);
                // isAgentChatMode() returns true, so the inherited requestChat() sends nothing
                // here; the chat arrives only through agentChatListListener.
                requestChat();
                return;
            }
        }

        chat = null;
        chat = session.getChatModel().getChatsManager().getChat(channel);
        // A known channel with no chat in the manager is shown as offline instead of being
        // attached.
        if (chat == null) {
            view.showOffline();
        } else {
            attachChat(chat);
        }

        if (isVisitorGone()) {
            view.onStateChanged(VisitorState.SERVED, VisitorState.ONLINE);
        }
    }

    /**
     * Skips the base version's requestPending reset and its visitor-state handling, because this
     * presenter has no visitor.
     */
    @Override
    void refreshState() {
        refresh();
    }

    void setAgentId(String agentId) {
        this.agentId = agentId;
        refresh();
    }

    /**
     * Runs the base attach (bind, adapter, view callbacks), then switches from chat-list to log
     * listening. The base logUpdatesListener is not registered on this path, because the base
     * refresh() that registers it is overridden.
     */
    @Override
    void attachChat(Chat chat) {
        super.attachChat(chat);
        session.getChatModel().getChatsManager().removeListener(agentChatListListener);
        session.getChatModel().getChatsManager().listenToChatLogs(agentLogUpdatesListener);
    }

    /**
     * Also removes the two agent listeners; this does nothing if session was never set.
     */
    @Override
    void detach() {
        super.detach();
        if (session != null) {
            session.getChatModel().getChatsManager().removeListener(agentLogUpdatesListener);
            session.getChatModel().getChatsManager().removeListener(agentChatListListener);
        }
    }
}
