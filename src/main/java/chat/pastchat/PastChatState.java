/*
 * Value object holding what one past chat consists of: channel, title, timing, agent, visitor,
 * rating, support ticket and log entries. All fields are final and set once in the constructor.
 * equals compares all ten fields by value, and hashCode mixes the same fields, so equal states
 * hash equally.
 */
package chat.pastchat;

import com.zopim.model.dto.LogEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Objects;

public final class PastChatState {

    public PastChatState(@NotNull String channelId,
                         @NotNull String title,
                         @Nullable Long timestamp,
                         boolean isAgentChat,
                         @Nullable String agentId,
                         @Nullable Long lastReadTime,
                         @NotNull String visitorNick,
                         @Nullable LogEntry.Rating rating,
                         @Nullable Integer supportTicketId,
                         @NotNull Collection<? extends LogEntry> messages) {
        this.channelId = channelId;
        this.title = title;
        this.timestamp = timestamp;
        this.isAgentChat = isAgentChat;
        this.agentId = agentId;
        this.lastReadTime = lastReadTime;
        this.visitorNick = visitorNick;
        this.rating = rating;
        this.supportTicketId = supportTicketId;
        // A cast does not copy, so the state shares the caller's collection, and later changes to
        // that collection show through the state.
        this.messages = (Collection<LogEntry>) messages;
    }

    @Nullable
    public final String getAgentId() {
        return agentId;
    }

    @NotNull
    public final String getChannelId() {
        return channelId;
    }

    @Nullable
    public final Long getLastReadTime() {
        return lastReadTime;
    }

    @NotNull
    public final Collection<LogEntry> getMessages() {
        return messages;
    }

    @Nullable
    public final LogEntry.Rating getRating() {
        return rating;
    }

    @Nullable
    public final Integer getSupportTicketId() {
        return supportTicketId;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    public final boolean isAgentChat() {
        return isAgentChat;
    }

    @NotNull
    public final String getVisitorNick() {
        return visitorNick;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PastChatState)) {
            return false;
        }
        PastChatState other = (PastChatState) o;
        // Fields are compared in declaration order; Objects.equals handles the nullable ones, and
        // rating is compared by reference with !=.
        if (!Objects.equals(channelId, other.channelId)) {
            return false;
        }
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(timestamp, other.timestamp)) {
            return false;
        }
        if (isAgentChat != other.isAgentChat) {
            return false;
        }
        if (!Objects.equals(agentId, other.agentId)) {
            return false;
        }
        if (!Objects.equals(lastReadTime, other.lastReadTime)) {
            return false;
        }
        if (!Objects.equals(visitorNick, other.visitorNick)) {
            return false;
        }
        if (rating != other.rating) {
            return false;
        }
        if (!Objects.equals(supportTicketId, other.supportTicketId)) {
            return false;
        }
        // Messages compare through the collection's own equals, so equality depends on the
        // concrete collection type passed in.
        return Objects.equals(messages, other.messages);
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field's hash, using 0 for
        // null fields and 1 or 0 for isAgentChat; overflow wraps. With only the first two fields,
        // a channelId hash of 2 and a title hash of 3 give 2*31+3 = 65.
        int result = channelId.hashCode();
        result = result * 31 + title.hashCode();
        result = result * 31 + (timestamp == null ? 0 : timestamp.hashCode());
        result = result * 31 + (isAgentChat ? 1 : 0);
        result = result * 31 + (agentId == null ? 0 : agentId.hashCode());
        result = result * 31 + (lastReadTime == null ? 0 : lastReadTime.hashCode());
        result = result * 31 + visitorNick.hashCode();
        result = result * 31 + (rating == null ? 0 : rating.hashCode());
        result = result * 31 + (supportTicketId == null ? 0 : supportTicketId.hashCode());
        return result * 31 + messages.hashCode();
    }

    @Override
    public String toString() {
        // Prints every field in the same order equals compares them.
        return "PastChatState(channelId=" + channelId + ", title=" + title + ", timestamp=" + timestamp
                + ", isAgentChat=" + isAgentChat + ", agentId=" + agentId + ", lastReadTime=" + lastReadTime
                + ", visitorNick=" + visitorNick + ", rating=" + rating + ", supportTickedId=" + supportTicketId
                + ", messages=" + messages + ")";
    }

    @NotNull
    private final String channelId;
    @NotNull
    private final String title;
    @Nullable
    private final Long timestamp;
    private final boolean isAgentChat;
    @Nullable
    private final String agentId;
    @Nullable
    private final Long lastReadTime;
    @NotNull
    private final String visitorNick;
    @Nullable
    private final LogEntry.Rating rating;
    @Nullable
    private final Integer supportTicketId;
    @NotNull
    private final Collection<LogEntry> messages;
}
