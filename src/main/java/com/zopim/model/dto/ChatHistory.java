/*
 * Describes one archived chat or offline message: visitor and agent details, message counts,
 * status, rating, timestamps, tags and a map of log entries keyed by id. Three nested enums turn
 * API strings into constants and return null for null or unknown strings. copy() rebuilds the
 * record through its setters, with new agent-name and tag lists and a copy of each log entry.
 * Equality and hashing use only the id. ChatHistoryComparator sorts records newest first by
 * timestamp and puts records without a timestamp ahead of all others.
 */
package com.zopim.model.dto;

import com.zopim.model.dto.LogEntry.Rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistory implements Dto<ChatHistory> {

	public enum ChatStatus {
		COMPLETED("completed"), DROPPED("dropped"), MISSED("missed"), UNRESPONSIVE(
				"unresponsive");

		/**
		 * The match is exact and case-sensitive, so "Completed" gives null. Callers get null, not
		 * a default constant, for anything unrecognised.
		 */
		public static ChatStatus enumForApiValue(String apiValue) {
			if (apiValue == null) {
				return null;
			}

			if (COMPLETED.getApiValue().equals(apiValue)) {
				return COMPLETED;
			}

			if (DROPPED.getApiValue().equals(apiValue)) {
				return DROPPED;
			}

			if (MISSED.getApiValue().equals(apiValue)) {
				return MISSED;
			}

			if (UNRESPONSIVE.getApiValue().equals(apiValue)) {
				return UNRESPONSIVE;
			}

			return null;
		}

		private String mApiValue;

		private ChatStatus(String apiValue) {
			mApiValue = apiValue;
		}

		public String getApiValue() {
			return mApiValue;
		}
	}

	public enum StartedBy {
		VISITOR("visitor"), AGENT("agent"), TRIGGER("trigger");

		/**
		 * Like ChatStatus, this returns null for a null, unknown or differently cased string.
		 */
		public static StartedBy enumForApiValue(String apiValue) {
			if (apiValue == null) {
				return null;
			}

			if (AGENT.getApiValue().equals(apiValue)) {
				return AGENT;
			}
			if (VISITOR.getApiValue().equals(apiValue)) {
				return VISITOR;
			}
			if (TRIGGER.getApiValue().equals(apiValue)) {
				return TRIGGER;
			}

			return null;
		}

		private String mApiValue;

		private StartedBy(String apiValue) {
			mApiValue = apiValue;
		}

		public String getApiValue() {
			return mApiValue;
		}
	}

	public enum Type {

		/**
		 * OFFLINE's API string is not its constant name, so name() or valueOf() cannot stand in
		 * for enumForApiValue.
		 */
		CHAT("chat"), OFFLINE("offline_msg");

		public static Type enumForApiValue(String apiValue) {
			if (apiValue == null) {
				return null;
			}

			if (CHAT.getApiValue().equals(apiValue)) {
				return CHAT;
			}

			if (OFFLINE.getApiValue().equals(apiValue)) {
				return OFFLINE;
			}

			return null;
		}

		private String mApiValue;

		private Type(String apiValue) {
			mApiValue = apiValue;
		}

		public String getApiValue() {
			return mApiValue;
		}
	}

	private Long mAccountId;

	private int mAgentMsgCount;

	private List<String> mAgentNames;

	private ChatStatus mChatStatus;

	private String mComment;

	private String mCountryCode;

	private boolean mDeleted;

	private Long mDepartmentId;

	/**
	 * duration in ms
	 */
	private int mDuration;

	/**
	 * ISO 8601 date
	 */
	private String mEndTimestamp;

	private Rating mFinalRating;

	private String mId;

	private String mLastMessage;

	/**
	 * Keyed by each entry's id; adding an entry whose id is already present replaces the old one.
	 */
	private final Map<Long, LogEntry> mLog = new HashMap<Long, LogEntry>();

	private Meta mMeta;

	private StartedBy mStartedBy;

	/*
	 * List of assigned tags.
	 */
	private List<String> mTags;

	/**
	 * timestamp in ms
	 */
	private Long mTimestamp;

	private int mTotalMsgCount;

	private String mTriggerId;

	private boolean mTriggered;

	private Type mType;

	/*
	 * Unread flag.
	 */
	private boolean mUnread;

	/**
	 * ISO 8601 date
	 */
	private String mUpdateTimestamp;

	private String mVisitorEmail;

	private String mVisitorId;

	private int mVisitorMsgCount;

	private String mVisitorName;

	private String mVisitorNotes;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zopim.model.dto.Dto#copy()
	 */
	public ChatHistory copy() {

		// Agent names and tags are copied into new lists; a list never set stays null.
		ChatHistory copy = new ChatHistory();
		copy.setId(mId);
		copy.setTimestamp(mTimestamp);
		// The final rating is assigned rather than copied, so both records refer to the same
		// rating object.
		copy.setFinalRating(mFinalRating);
		copy.setLastMessage(mLastMessage);
		copy.setChatStatus(mChatStatus);
		copy.setComment(mComment);
		copy.setUnread(mUnread);
		copy.setVisitorName(mVisitorName);
		copy.setAgentNames(mAgentNames == null ? null : new ArrayList<String>(mAgentNames));
		copy.setVisitorId(mVisitorId);
		copy.setVisitorEmail(mVisitorEmail);
		copy.setVisitorNotes(mVisitorNotes);
		copy.setVisitorMsgCount(mVisitorMsgCount);
		copy.setAgentMsgCount(mAgentMsgCount);
		copy.setTotalMsgCount(mTotalMsgCount);
		copy.setCountryCode(mCountryCode);
		copy.setDuration(mDuration);
		copy.setEndTimestamp(mEndTimestamp);
		// Department id and update timestamp are copied as they are.
		copy.setDepartmentId(mDepartmentId);
		copy.setUpdateTimestamp(mUpdateTimestamp);
		copy.setAccountId(mAccountId);
		copy.setTriggerId(mTriggerId);
		copy.setStartedBy(mStartedBy);
		copy.setTriggered(mTriggered);
		copy.setType(mType);
		copy.setDeleted(mDeleted);
		copy.setTags(mTags == null ? null : new ArrayList<String>(mTags));
		// Meta is assigned rather than copied, so both records share one meta object.
		copy.setMeta(mMeta);

		// Fetches each entry by key and adds its copy through addChatEvent, so the new map is
		// keyed by each copy's own id.
		for (Long id : mLog.keySet()) {
			copy.addChatEvent(mLog.get(id).copy());
		}

		return copy;
	}

	public void addChatEvent(LogEntry logEntry) {
		mLog.put(logEntry.getId(), logEntry);
	}

	/**
	 * Empties the map in place; a collection obtained earlier from getChatLog is a view of this
	 * map and empties with it.
	 */
	public void clearChatEvents() {
		mLog.clear();
	}

	/**
	 * Two records are equal when their ids are equal or both null; log, counts and status play no
	 * part.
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
		ChatHistory other = (ChatHistory) obj;
		if (mId == null) {
			if (other.mId != null) {
				return false;
			}
		} else if (!mId.equals(other.mId)) {
			return false;
		}
		return true;
	}

	public Long getAccountId() {
		return mAccountId;
	}

	public int getAgentMsgCount() {
		return mAgentMsgCount;
	}

	public List<String> getAgentNames() {
		return mAgentNames;
	}

	public LogEntry getChatEvent(Long id) {
		return mLog.get(id);
	}

	/**
	 * Returns the map's live values view, in HashMap order rather than by time.
	 */
	public Collection<LogEntry> getChatLog() {
		return mLog.values();
	}

	public ChatStatus getChatStatus() {
		return mChatStatus;
	}

	public String getComment() {
		return mComment;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public Long getDepartmentId() {
		return mDepartmentId;
	}

	public int getDuration() {
		return mDuration;
	}

	public String getEndTimestamp() {
		return mEndTimestamp;
	}

	public Rating getFinalRating() {
		return mFinalRating;
	}

	public String getId() {
		return mId;
	}

	public String getLastMessage() {
		return mLastMessage;
	}

	public Meta getMeta() {
		return mMeta;
	}

	public StartedBy getStartedBy() {
		return mStartedBy;
	}

	public List<String> getTags() {
		return mTags;
	}

	public Long getTimestamp() {
		return mTimestamp;
	}

	public int getTotalMsgCount() {
		return mTotalMsgCount;
	}

	public String getTriggerId() {
		return mTriggerId;
	}

	public Type getType() {
		return mType;
	}

	public String getUpdateTimestamp() {
		return mUpdateTimestamp;
	}

	public String getVisitorEmail() {
		return mVisitorEmail;
	}

	public String getVisitorId() {
		return mVisitorId;
	}

	public int getVisitorMsgCount() {
		return mVisitorMsgCount;
	}

	public String getVisitorName() {
		return mVisitorName;
	}

	public String getVisitorNotes() {
		return mVisitorNotes;
	}

	/**
	 * Hashes only the id, to match equals; a null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public boolean isTriggered() {
		return mTriggered;
	}

	public boolean isUnread() {
		return mUnread;
	}

	/**
	 * Takes the id itself, so no entry object is needed; an id that is not present leaves the map
	 * unchanged.
	 */
	public void removeChatEvent(Long id) {
		mLog.remove(id);
	}

	public void setAccountId(Long accountId) {
		mAccountId = accountId;
	}

	public void setAgentMsgCount(int agentMsgCount) {
		mAgentMsgCount = agentMsgCount;
	}

	public void setAgentNames(List<String> agentNames) {
		mAgentNames = agentNames;
	}

	public void setChatStatus(ChatStatus chatStatus) {
		mChatStatus = chatStatus;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}

	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}

	public void setDepartmentId(Long departmentId) {
		mDepartmentId = departmentId;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setEndTimestamp(String endTimestamp) {
		mEndTimestamp = endTimestamp;
	}

	public void setFinalRating(Rating finalRating) {
		mFinalRating = finalRating;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setLastMessage(String lastMessage) {
		mLastMessage = lastMessage;
	}

	public void setMeta(Meta meta) {
		mMeta = meta;
	}

	public void setStartedBy(StartedBy startedBy) {
		mStartedBy = startedBy;
	}

	public void setTags(List<String> tags) {
		mTags = tags;
	}

	public void setTimestamp(Long timestamp) {
		mTimestamp = timestamp;
	}

	public void setTotalMsgCount(int totalMsgCount) {
		mTotalMsgCount = totalMsgCount;
	}

	public void setTriggerId(String triggerId) {
		mTriggerId = triggerId;
	}

	public void setTriggered(boolean triggered) {
		mTriggered = triggered;
	}

	public void setType(Type type) {
		mType = type;
	}

	public void setUnread(boolean unread) {
		mUnread = unread;
	}

	public void setUpdateTimestamp(String updateTimestamp) {
		mUpdateTimestamp = updateTimestamp;
	}

	public void setVisitorEmail(String visitorEmail) {
		mVisitorEmail = visitorEmail;
	}

	public void setVisitorId(String visitorId) {
		mVisitorId = visitorId;
	}

	public void setVisitorMsgCount(int visitorMsgCount) {
		mVisitorMsgCount = visitorMsgCount;
	}

	public void setVisitorName(String visitorName) {
		mVisitorName = visitorName;
	}

	public void setVisitorNotes(String visitorNotes) {
		mVisitorNotes = visitorNotes;
	}

	/**
	 * Orders newest first, with every record lacking a timestamp placed before all timestamped
	 * ones.
	 */
	public static class ChatHistoryComparator implements Comparator<ChatHistory> {

		@Override
		public int compare(ChatHistory lhs, ChatHistory rhs) {

			Long timestamp1 = lhs.getTimestamp();
			Long timestamp2 = rhs.getTimestamp();

			// A null timestamp against 100 gives -1, so the null record sorts first; two nulls
			// give 0.
			if (timestamp1 == null) {
				return (timestamp2 == null) ? 0 : -1;
			}

			if (timestamp2 == null) {
				return 1;
			}

			// The arguments are reversed to get descending order: timestamps 100 and 200 give a
			// positive result, so 200 sorts before 100.
			return timestamp2.compareTo(timestamp1);
		}
	}
}
