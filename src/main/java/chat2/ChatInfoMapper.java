/*
 * Converts chat data into a PastChatState for display. buildSessionInfo reads either a named past
 * session or, when there is none, the chat's current log. buildHistoryInfo converts one history
 * record. Both strip blank message entries through removeSystemMessages, which changes the source
 * collections themselves. The same collections are then handed to the resulting state.
 */
package chat2;

import android.content.Context;
import android.text.format.DateUtils;

import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Meta;
import com.zopim.model.dto.PastSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import chat.pastchat.PastChatState;

import app.support.DateUtils2;
import app.support.StringUtils;

import kotlin.text.StringsKt;

public final class ChatInfoMapper {
    /**
     * Used only to format the session date in the device's locale.
     */
    private final Context context;

    public ChatInfoMapper(Context context) {
        this.context = context;
    }

    /**
     * Modifies the given collection in place. Only MSG and AGENT_MSG entries with a non-null
     * message that trims to StringUtils.EMPTY are removed. All other types are kept.
     */
    private final void removeSystemMessages(Collection<LogEntry> chatLog) {
        // An explicit iterator is needed so entries can be removed during traversal; the
        // collection passed in must support removal.
        Iterator<LogEntry> iterator = chatLog.iterator();

        while(iterator.hasNext()) {
            LogEntry it = iterator.next();
            if ((it.getType() == LogEntry.Type.MSG || it.getType() == LogEntry.Type.AGENT_MSG) && it.getMessage() != null) {
                String message = it.getMessage();
                if (Intrinsics.areEqual(StringsKt.trim(message).toString(), StringUtils.EMPTY)) {
                    iterator.remove();
                }
            }
        }

    }

    public final PastChatState buildSessionInfo(Chat chat, String sessionId) {
        Collection<LogEntry> chatLog;
        Integer ticketId = null;
        // A null sessionId, or an id with no matching past session, falls back to the chat's
        // current log and last visitor message time; finalRating is then null.
        PastSession pastSession = sessionId != null ? chat.getPastSesion(sessionId) : null;
        Long timestamp;
        LogEntry.Rating finalRating;
        if (pastSession != null) {
            timestamp = pastSession.getTimestamp();
            chatLog = pastSession.getChatLog();
            finalRating = pastSession.getFinalRating();
        } else  {
            finalRating = null;
            timestamp = chat.getLastVisitorMsgTimestamp();
            chatLog = chat.getChatLog();
        }

        // This strips entries from the session's or chat's own log, not from a copy.
        this.removeSystemMessages(chatLog);
        String time = "";
        if (timestamp != null) {
            // Only the date and year are shown, with no time of day. time stays "" when there is
            // no timestamp.
            time = DateUtils.formatDateTime(this.context, (new Date(timestamp)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }

        String channel = chat.getChannel();
        boolean isAgentChat = chat.isAgentChat();
        String agentId = chat.getAgentId();
        Long lastRead = chat.getLastRead();
        String visitorNick = chat.getVisitorNick();
        Meta metadata = chat.getMeta();
        if (metadata != null) {
            // ticketId stays null when the chat has no meta.
            ticketId = metadata.getTicketId();
        }

        return new PastChatState(channel, time, timestamp, isAgentChat, agentId, lastRead, visitorNick, finalRating, ticketId, chatLog);
    }

    public final PastChatState buildHistoryInfo(ChatHistory chatHistory) throws ParseException {
        String timestampISO8601 = chatHistory.getUpdateTimestamp();
        Long lastMsgTimeStamp = null;
        if (timestampISO8601 != null) {
            // The parsed update time fills the lastRead slot of the state, while the timestamp
            // slot takes the record's own timestamp.
            lastMsgTimeStamp = DateUtils2.INSTANCE.parseFullDate(timestampISO8601).getTime();
        }

        List data = new ArrayList();
        // A null or empty log is replaced by one synthetic visitor message built from the record's
        // last message. A log whose entries are all blank is still copied, and can end up empty
        // after stripping.
        if (chatHistory.getChatLog() != null && !chatHistory.getChatLog().isEmpty()) {
            Collection<LogEntry> chatLog = chatHistory.getChatLog();
            this.removeSystemMessages(chatLog);
            data.addAll(chatLog);
        } else {
            LogEntry entry = new LogEntry();
            entry.setTimeStamp(chatHistory.getTimestamp());
            entry.setMessage(chatHistory.getLastMessage());
            entry.setDisplayName(chatHistory.getVisitorName());
            entry.setType(LogEntry.Type.VISITOR_MSG);
            data.add(entry);
        }

        // Arguments map by position: the history id fills the channel slot, the visitor name
        // serves as both title and nick, isAgentChat is false and agentId is null.
        String sessionId = chatHistory.getId();
        String title = chatHistory.getVisitorName();
        Long timestamp = chatHistory.getTimestamp();
        String visitorNick = chatHistory.getVisitorName();
        LogEntry.Rating finalRating = chatHistory.getFinalRating();
        Meta meta = chatHistory.getMeta();
        Integer ticketId = meta != null ? Integer.valueOf(meta.getTicketId()) : null;

        return new PastChatState(sessionId, title, timestamp, false, null, lastMsgTimeStamp, visitorNick, finalRating, ticketId, data);
    }
}
