/*
 * Turns chat model callbacks into ChatEvent notifications for a single ChannelListener. start()
 * first records each visitor's current last-message id, then registers four callbacks on the
 * visitor and chat managers; stop() removes them again. Visitor-list updates announce visitors
 * that appear and forget ids of visitors that leave. Visitor updates announce a chat only when its
 * last message id changed. Log updates announce new messages and triggers, and trigger updates
 * announce activated triggers. setListener has to be called before any callback fires, because
 * every notification calls the listener with no null check.
 */
package chat;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.LogEntryUpdates;

import app.chat.session.AgentSession;
import chat.notify.ChannelListener;
import chat.notify.ChatEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatEventMonitor {

    private final AgentSession chatSession;
    private ChannelListener listener;

    /**
     * Maps a visitor nickname to the last message id already handled. seedLastMessages fills it,
     * visitorListCallback removes a visitor's entry, and clear() empties it.
     */
    private final Map<String, String> lastMessageIds;

    private final Callback<List<ListUpdate<Visitor, VisitorState>>> visitorListCallback = new Callback<List<ListUpdate<Visitor, VisitorState>>>() {
        @Override
        public void response(List<ListUpdate<Visitor, VisitorState>> data) {
            for (ListUpdate<Visitor, VisitorState> update : data) {
                Visitor v = update.getObject();
                // An update with neither a previous nor a new state carries no transition, so it
                // is skipped.
                if (update.getNewState() == null && update.getPreviousState() == null) {
                    continue;
                }
                if (v.getState() == null) {
                    continue;
                }
                // No previous state means the visitor has just entered the list. A visitor that
                // enters as OFFLINE is not announced.
                if (update.getPreviousState() == null) {
                    if (update.getNewState() != VisitorState.OFFLINE) {
                        listener.onChatEvent(new ChatEvent(ChatEvent.ChatEventType.INCOMING_VISITOR, v.getDisplayName(),
                                v.getNickname(), v.getChannel(), v.getNickname(), isRestricted(v)));
                    }
                } else {
                    // A null new state means the visitor left the list. Dropping the stored id
                    // makes that nickname's next message count as new again.
                    if (update.getNewState() == null) {
                        lastMessageIds.remove(v.getNickname());
                    }
                }
            }

        }
    };

    private final Callback<Map<String, Visitor>> visitorCallback = new Callback<Map<String, Visitor>>() {
        @Override
        public void response(Map<String, Visitor> data) {
            for (Visitor v : data.values()) {
                if (v != null) {
                    if (v.getLastMessage() != null) {
                        String lastId = lastMessageIds.get(v.getNickname());
                        // Skips a message that was already handled. For example, with "m1" stored,
                        // an incoming "m1" is skipped, while "m2" is stored and announced.
                        if (lastId != null && lastId.equals(v.getLastMessageId())) {
                            continue;
                        }
                        // The id is stored before the department check below, so a message
                        // filtered out there is still marked as handled.
                        lastMessageIds.put(v.getNickname(), v.getLastMessageId());

                        // A null unread count is sent as "0".
                        int unreadCount = v.getUnreadMessageCount() == null ? 0 : v.getUnreadMessageCount();
                        // A visitor with no channel department is always announced. One with a
                        // department is announced only when the model puts it in this agent's
                        // departments.
                        if (v.getChannelDepartmentId() != null && !chatSession.getChatModel().isInMyDepartments(v)) {
                            continue;
                        }
                        listener.onChatEvent(new ChatEvent(ChatEvent.ChatEventType.INCOMING_CHAT,
                                v.getDisplayName(), v.getLastMessage(), String.valueOf(unreadCount), v.getNickname(), isRestricted(v)));
                    }
                }
            }
        }
    };

    private final Callback<Map<String, LogEntryUpdates>> logCallback = new Callback<Map<String, LogEntryUpdates>>() {
        @Override
        public void response(Map<String, LogEntryUpdates> data) {
            Profile p = chatSession.getChatModel().getProfileManager().getProfile();
            for (Map.Entry<String, LogEntryUpdates> entry : data.entrySet()) {
                for (ListUpdate<LogEntry, Long> update : entry.getValue().getUpdates()) {
                    // Stops at the first update per chat that sends a notification. Later updates
                    // for that chat in the same batch are ignored.
                    if (handleLogUpdate(entry.getKey(), p, update)) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Returns true only when it sent a notification. Only newly added log entries, those with no
     * previous state, are considered.
     */
    private boolean handleLogUpdate(String chatId, Profile p, ListUpdate<LogEntry, Long> update) {
        LogEntry entry = update.getObject();
        if (update.getPreviousState() == null) {
            switch (entry.getType()) {
                case VISITOR_MSG:
                case VISITOR_FILE: {
                    notifyMessage(chatId, entry);
                    return true;
                }
                case AGENT_MSG:
                case AGENT_FILE: {
                    // Agent files are always announced. An agent message is announced unless its
                    // nickname equals "agent:" plus the signed-in profile's id, so the agent's own
                    // messages are not echoed back.
                    if (!entry.getType().equals(LogEntry.Type.AGENT_MSG) || !entry.getNickname().equals(
                            "agent:" + p.getId())) {
                        notifyMessage(chatId, entry);
                        return true;
                    }
                }
                // The agent's own messages reach this point and return false, which lets the
                // caller go on to the next update.
                break;
                case TRIGGER_MSG: {
                    ChatModel model = chatSession.getChatModel();
                    // Looks up the chat's visitor so the trigger event can carry that visitor's
                    // name and restriction flag.
                    Chat chat = model.getChatsManager().getChat(chatId);
                    notifyTrigger(chatId, model.getVisitorManager().getVisitor(chat));
                    return true;
                }
            }
        }
        return false;
    }

    private final Callback<List<Visitor>> triggerCallback = new Callback<List<Visitor>>() {
        @Override
        public void response(List<Visitor> visitors) {
            if (visitors != null && !visitors.isEmpty()) {
                for (Visitor visitor : visitors) {
                    // The visitor's channel is used as the chat id of the event.
                    notifyTrigger(visitor.getChannel(), visitor);
                }
            }
        }
    };

    public ChatEventMonitor(AgentSession agentSession) {
        chatSession = agentSession;
        lastMessageIds = new HashMap<>();
    }

    /**
     * Messages that exist before start() are recorded here, so visitorCallback does not announce
     * them as new.
     */
    private void seedLastMessages() {
        for (Visitor v : chatSession.getChatModel().getVisitorManager().getVisitorList()) {
            if (v.getLastMessage() == null) {
                continue;
            }
            lastMessageIds.put(v.getNickname(), v.getLastMessageId());
        }
    }

    private void notifyMessage(String chatId, LogEntry entry) {
        listener.onChatEvent(new ChatEvent(ChatEvent.ChatEventType.INCOMING_MESSAGE,
                entry.getDisplayName(), entry.getMessage(), chatId, entry.getNickname(), false));
    }

    private boolean isRestricted(Visitor visitor) {
        // A visitor counts as restricted when the model refuses either joining or listening.
        return !chatSession.getChatModel().canJoin(visitor) || !chatSession.getChatModel().canListen(visitor);
    }

    private void notifyTrigger(String chatId, Visitor visitor) {
        listener.onChatEvent(new ChatEvent(ChatEvent.ChatEventType.TRIGGER_ACTIVATED,
                visitor.getDisplayName(), null, chatId, visitor.getNickname(), isRestricted(visitor)));
    }

    public void clear() {
        lastMessageIds.clear();
    }

    public void start() {
        if (chatSession != null) {
            // Seeding runs before the callbacks are registered, so the first visitor batch is
            // compared against ids that already exist.
            seedLastMessages();
            chatSession.getChatModel().getVisitorManager().listenToVisitorList(visitorListCallback);
            chatSession.getChatModel().getChatsManager().listenToChatLogs(logCallback);
            chatSession.getChatModel().getVisitorManager().listenToVisitors(visitorCallback);
            chatSession.getChatModel().getVisitorManager().listenToTrigger(triggerCallback);
        }
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (chatSession != null) {
            chatSession.getChatModel().getVisitorManager().removeListener(visitorListCallback);
            chatSession.getChatModel().getVisitorManager().removeListener(visitorCallback);
            chatSession.getChatModel().getChatsManager().removeListener(logCallback);
            chatSession.getChatModel().getVisitorManager().removeListener(triggerCallback);
        }
    }
}
