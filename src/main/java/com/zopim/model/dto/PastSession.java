/*
 * Holds a summary of a past chat session, with its agents, last message, final rating and flags,
 * plus a log of LogEntry objects keyed by each entry's id. Sessions are equal, and hash, by their
 * string id only, and the nested Comparator orders them newest first with missing timestamps
 * ahead. copy duplicates the summary fields and deep-copies each log entry, so the copy's log can
 * change without touching the original.
 */
package com.zopim.model.dto;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PastSession implements Dto<PastSession> {

    /**
     * Sorts by timestamp in descending order. Subtracting the comparison from 0 flips its sign, so
     * 200 against 100 gives -1 and the newer session comes first. A null timestamp sorts before
     * any non-null one.
     */
    public static class Comparator implements java.util.Comparator<PastSession> {
        @Override
        public int compare(PastSession lhs, PastSession rhs) {
            final Long lhsT = lhs.mTimestamp;
            final Long rhsT = rhs.mTimestamp;

            int result = 0;

            if (lhsT == null) {
                result = rhsT != null ? -1 : 0;
            } else if (rhsT == null) {
                result = 1;
            } else {
                result -= lhsT.compareTo(rhsT);
            }

            return result;
        }
    }

    private String mId;
    private Long mTimestamp;
    private LogEntry.Rating mFinalRating;
    private String mAgents;
    private String mLastMessage;
    private boolean mServedByMe;
    private boolean mInMyDepartments;

    /**
     * Keys are entry ids, so adding a second entry with the same id replaces the first, and all
     * entries without an id share the single null key of the HashMap.
     */
    private final Map<Long, LogEntry> mLog = new HashMap<Long, LogEntry>();

    @Override
    public PastSession copy() {
        final PastSession session = new PastSession();
        session.setId(mId);
        session.setTimestamp(mTimestamp);
        session.setAgents(mAgents);
        session.setFinalRating(mFinalRating);
        session.setLastMessage(mLastMessage);
        session.setServedByMe(mServedByMe);
        session.setInMyDepartments(mInMyDepartments);

        // Each entry is copied before insertion, so the new session's log holds new objects keyed
        // again by their ids; the HashMap's iteration order does not affect the result.
        for (LogEntry entry : mLog.values()) {
            session.addChatEvent(entry.copy());
        }

        return session;
    }

    public void addChatEvent(LogEntry entry) {
        this.mLog.put(entry.getId(), entry);
    }

    /**
     * Remove all chat log entries from past session.
     */
    public void clearChatEvents() {
        this.mLog.clear();
    }

    /**
     * Compares only the session id and ignores the log, timestamp and flags; two sessions with
     * null ids are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        PastSession obj = (PastSession) object;
        if (mId == null) {
            if (obj.mId != null) {
                return false;
            }
        } else if (!mId.equals(obj.mId)) {
            return false;
        }

        return true;
    }

    /**
     * Returns agents names from the past session entry.
     *
     * @return String agents
     */
    public String getAgents() {
        return this.mAgents;
    }

    public LogEntry getChatEvent(Long eventId) {
        return this.mLog.get(eventId);
    }

    /**
     * Returns the map's live values view in no set order, so removals made through the view reach
     * the log. Callers who need an order must sort it themselves, for example by id with
     * LogEntry.Comparator.
     */
    public Collection<LogEntry> getChatLog() {
        return this.mLog.values();
    }

    /**
     * Rating assigned to chat session by the end of one.
     *
     * @return LogEntry.Rating
     */
    public LogEntry.Rating getFinalRating() {
        return this.mFinalRating;
    }

    public String getId() {
        return this.mId;
    }

    /**
     * Returns last message visitor or agent typed in chat session.
     *
     * @return String last message
     */
    public String getLastMessage() {
        return this.mLastMessage;
    }

    public Long getTimestamp() {
        return this.mTimestamp;
    }

    /**
     * Hashes the id alone, to match equals, so a session keeps the same hash while its log or
     * flags change.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    public void removeChatEvent(Long eventId) {
        this.mLog.remove(eventId);
    }

    public void setAgents(String agents) {
        this.mAgents = agents;
    }

    public void setFinalRating(LogEntry.Rating finalRating) {
        this.mFinalRating = finalRating;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setInMyDepartments(boolean inMyDepartments) {
        this.mInMyDepartments = inMyDepartments;
    }

    public void setLastMessage(String msg) {
        this.mLastMessage = msg;
    }

    public void setServedByMe(boolean servedByMe) {
        this.mServedByMe = servedByMe;
    }

    public void setTimestamp(Long timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * Returns true if chat was attended by agent belonging to at least one department which
     * is mine.
     *
     * @return Boolean inMyDepartments
     */
    public boolean wasInMyDepartments() {
        return this.mInMyDepartments;
    }

    /**
     * Returns true if chat was attended by logged-In agent.
     *
     * @return Boolean servedByMe
     */
    public boolean wasServedByMe() {
        return this.mServedByMe;
    }
}
