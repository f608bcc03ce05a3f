/*
 * Models one chat session as a mutable bean: channel, visitor, department, tags, typing users,
 * timing, and two maps holding chat log entries and past sessions, each keyed by id. Two setters
 * normalise their input: setAgentId strips the agent nick prefix, and setChannel marks the chat as
 * an agent chat when the channel carries the agent chat prefix. copy() rebuilds a chat through
 * these setters and adds a copy of each log entry and past session. Equality and hashing use only
 * the channel, and the nested Comparator orders chats by start time with missing starts first.
 */
package com.zopim.model.dto;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Chat implements Dto<Chat> {

    /**
     * private agent chat channel prefix
     */
    public static final String AGENT_CHAT_PREFIX = "#agentchat:";

    /**
     * agent nick prefix
     */
    public static final String AGENT_NICK_PREFIX = "agent:";

    /**
     * Agent id to agent chat with.
     */
    private String mAgentId;
    /**
     * Channel to identify the chat.
     */
    private String mChannel;

    /**
     * Flag indicate that current user is chatting in this session.
     */
    private Boolean mChatting;

    /**
     * Current department id. MUTABLE
     */
    private Long mDepartmentId;

    /**
     * Current department name.
     */
    private String mDepartmentName;

    /**
     * Derived rather than set directly: only setChannel turns it on, and copy() gets it back by
     * passing the channel through setChannel.
     */
    private boolean mIsAgentChat;

    /**
     * Chat log entries by id.
     */
    private final Map<Long, LogEntry> mLog = new HashMap<Long, LogEntry>();

    /**
     * Ordered timestamp of last read message. MUTABLE
     */
    private Long mLastRead = 0L;

    /**
     * Last visitor's message in this chat.
     */
    private String mLastVisitorMsg;

    /**
     * Timestamp of last visitor's message.
     */
    private Long mLastVisitorMsgTimestamp;

    private Meta mMeta;

    /**
     * Past chat sessions by id.
     */
    private final Map<String, PastSession> mPastSessions = new HashMap<String, PastSession>();

    /**
     * Started timestamp of current chat session.
     */
    private Long mStart;

    /**
     * Set of assigned tags.
     */
    private Set<String> mTags;

    /**
     * List of typing users.
     */
    private List<String> mTyping;

    /**
     * Visitor nick name.
     */
    private String mVisitorNick;

    /*
     * (non-Javadoc)
     * 
     * @see com.zopim.model.dto.Dto#copy()
     */
    public Chat copy() {

        // Values go through the setters, so the agent id and the agent-chat flag are worked out
        // again. Tags, typing users and meta are handed over as the same objects, so a change to
        // that set or list made through either chat shows in both.
        Chat copy = new Chat();

        copy.setChannel(mChannel);
        copy.setVisitorNick(mVisitorNick);
        copy.setDepartmentId(mDepartmentId);
        copy.setDepartmentName(mDepartmentName);
        copy.setTags(mTags);
        copy.setChatting(mChatting);
        copy.setStart(mStart);
        copy.setLastVisitorMsg(mLastVisitorMsg);
        copy.setLastVisitorMsgTimestamp(mLastVisitorMsgTimestamp);
        copy.setTypingUsers(mTyping);
        copy.setAgentId(mAgentId);
        copy.setLastRead(mLastRead);
        copy.setMeta(mMeta);

        // Each log entry and past session is added as the result of its own copy(), so the new
        // chat gets fresh maps keyed by each copy's id.
        for (Entry<Long, LogEntry> entry : mLog.entrySet()) {
            copy.addChatEvent(entry.getValue().copy());
        }

        for (Entry<String, PastSession> entry : mPastSessions.entrySet()) {
            copy.addPastSession(entry.getValue().copy());
        }

        return copy;
    }

    /**
     * Keys the entry by its id, so an entry whose id is already present replaces the stored one. A
     * null entry throws NullPointerException at the getId call.
     */
    public void addChatEvent(LogEntry logEntry) {
        mLog.put(logEntry.getId(), logEntry);
    }

    /**
     * Keys the session by its id; a session with an id already present replaces the earlier one.
     */
    public void addPastSession(PastSession pastSession) {
        mPastSessions.put(pastSession.getId(), pastSession);
    }

    /**
     * Two chats are equal when their channels are equal or both null, whatever their logs or other
     * fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Chat other = (Chat) obj;
        if (mChannel == null) {
            if (other.mChannel != null) {
                return false;
            }
        } else if (!mChannel.equals(other.mChannel)) {
            return false;
        }
        return true;
    }

    public String getAgentId() {
        return mAgentId;
    }

    public String getChannel() {
        return mChannel;
    }

    public LogEntry getChatEvent(Long id) {
        return mLog.get(id);
    }

    /**
     * Returns the map's live values view, in HashMap order rather than by time; later adds and
     * removes show in it.
     */
    public Collection<LogEntry> getChatLog() {
        return mLog.values();
    }

    public Long getDepartmentId() {
        return mDepartmentId;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public Long getLastRead() {
        return mLastRead;
    }

    public String getLastVisitorMsg() {
        return mLastVisitorMsg;
    }

    public Long getLastVisitorMsgTimestamp() {
        return mLastVisitorMsgTimestamp;
    }

    public Meta getMeta() {
        return mMeta;
    }

    public PastSession getPastSesion(String id) {
        return mPastSessions.get(id);
    }

    public Collection<PastSession> getPastSessions() {
        return mPastSessions.values();
    }

    public Long getStart() {
        return mStart;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public List<String> getTypingUsers() {
        return mTyping;
    }

    /**
     * Counts afresh on each call by walking the whole log, checking each entry's unread flag; an
     * empty log gives 0.
     */
    public int getUnreadMessages() {
        int result = 0;

        for (LogEntry logEntry : mLog.values()) {
            if (logEntry.isUnread()) {
                ++result;
            }
        }

        return result;
    }

    public String getVisitorNick() {
        return mVisitorNick;
    }

    /**
     * Hashes only the channel, to match equals; a null channel gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mChannel == null) ? 0 : mChannel.hashCode());
        return result;
    }

    public boolean isAgentChat() {
        return mIsAgentChat;
    }

    public Boolean isChatting() {
        return mChatting;
    }

    /**
     * Removes by the entry's id, so any entry object carrying the same id removes the stored one.
     */
    public void removeChatEvent(LogEntry logEntry) {
        mLog.remove(logEntry.getId());
    }

    public void removePastSession(String id) {
        mPastSessions.remove(id);
    }

    /**
     * Strips the agent nick prefix once: "agent:42" is stored as "42", "42" stays as it is, and
     * null stays null.
     */
    public void setAgentId(String agentId) {
        mAgentId = agentId;
        if (agentId != null && agentId.startsWith(AGENT_NICK_PREFIX)) {
            mAgentId = mAgentId.substring(AGENT_NICK_PREFIX.length());
        }
    }

    /**
     * A channel such as "#agentchat:abc" sets the agent-chat flag. Any other channel, or null,
     * leaves the flag at its current value.
     */
    public void setChannel(String channel) {
        this.mChannel = channel;
        if (channel != null && channel.startsWith(AGENT_CHAT_PREFIX)) {
            mIsAgentChat = true;
        }
    }

    public void setChatting(Boolean chatting) {
        mChatting = chatting;
    }

    public void setDepartmentId(Long departmentId) {
        mDepartmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        mDepartmentName = departmentName;
    }

    public void setLastRead(Long lastRead) {
        mLastRead = lastRead;
    }

    public void setLastVisitorMsg(String lastTextMsg) {
        mLastVisitorMsg = lastTextMsg;
    }

    public void setLastVisitorMsgTimestamp(Long lastVisitorMsgTimestamp) {
        mLastVisitorMsgTimestamp = lastVisitorMsgTimestamp;
    }

    public void setMeta(Meta meta) {
        mMeta = meta;
    }

    public void setStart(Long start) {
        mStart = start;
    }

    public void setTags(Set<String> tags) {
        mTags = tags;
    }

    public void setTypingUsers(List<String> typing) {
        mTyping = typing;
    }

    public void setVisitorNick(String visitorNick) {
        this.mVisitorNick = visitorNick;
    }

    /**
     * Shows only the channel, the same field that equality uses.
     */
    @Override
    public String toString() {
        return "[channel='" + mChannel + "']";
    }

    /*
     * Comparator by start date. Ascending order, chats without start first.
     */
    public static class Comparator implements java.util.Comparator<Chat> {

        /**
         * Sorts ascending by start, with null starts first. A null start against 100 gives -1, two
         * null starts give 0, and 100 against 200 gives a negative result.
         */
        public int compare(Chat lhs, Chat rhs) {
            Long start1 = lhs.getStart();
            Long start2 = rhs.getStart();

            if (start1 == null) {
                return (start2 == null) ? 0 : -1;
            }

            if (start2 == null) {
                return 1;
            }

            return start1.compareTo(start2);
        }
    }
}
