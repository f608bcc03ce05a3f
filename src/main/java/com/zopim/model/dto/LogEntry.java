/*
 * Models one entry of a chat log, either a message or an event such as a join, a rating or a tag
 * change, tagged by a Type mapped from its wire string. Identity is the numeric id alone: equals
 * and hashCode compare only it, and the nested Comparator orders entries by it with null ids
 * first. copy returns a fresh entry with each field set through the setters, copying the
 * attachment but sharing the tag and option arrays. New entries start unread with status
 * CONFIRMED, though isUnread reports unread only for visitor messages.
 */
package com.zopim.model.dto;

public class LogEntry implements Dto<LogEntry> {

    /**
     * Sorts ascending by id and places entries without an id before any entry that has one; two
     * null ids compare as equal.
     */
    public static class Comparator implements java.util.Comparator<LogEntry> {
        @Override
        public int compare(LogEntry lhs, LogEntry rhs) {
            final Long lhsId = lhs.getId();
            final Long rhsId = rhs.getId();

            // Nulls are handled first because calling compareTo on a null id, or passing null to
            // it, would throw; for example null against 7 gives -1, and 7 against null gives 1.
            if (lhsId == null) {
                return (rhsId == null ? 0 : -1);
            }
            if (rhsId == null) {
                return 1;
            }

            return lhsId.compareTo(rhsId);
        }
    }

    public enum Status {
        PENDING, UNSENT, CONFIRMED
    }

    public enum Rating {

        GOOD("good"),
        BAD("bad");

        /**
         * Maps a wire string back to a Rating by exact, case-sensitive match. Null, "Good" or any
         * other unknown text yields null rather than a default, so callers must handle a missing
         * rating.
         */
        public static Rating enumForApiValue(String apiValue) {
            if (apiValue == null) {
                return null;
            }

            if (apiValue.equals(Rating.GOOD.getApiValue())) {
                return Rating.GOOD;
            }
            if (apiValue.equals(Rating.BAD.getApiValue())) {
                return Rating.BAD;
            }

            return null;
        }

        private String mApiValue;

        private Rating(String value) {
            this.mApiValue = value;
        }

        public String getApiValue() {
            return this.mApiValue;
        }

    }

    public enum Type {

        MSG("chat.msg"),
        MEMBER_JOIN("chat.memberjoin"),
        MEMBER_LEAVE("chat.memberleave"),
        EVENT("chat.event"),
        UPLOADING("chat.file.upload"),
        UPLOADED("chat.file.update"),
        RATING("chat.rating"),
        RATING_COMMENT("chat.comment"),
        RATING_REQUEST("chat.request.rating"),
        TAGS_UPDATE("chat.tag"),
        VISITOR_MSG("chat.visitor.msg"),
        AGENT_MSG("chat.agent.msg"),
        VISITOR_FILE("chat.visitor.file"),
        AGENT_FILE("chat.agent.file"),
        SYSTEM_MSG("system.msg"),
        TRIGGER_MSG("trigger.msg"),
        CHANGE_EMAIL("chat.changeemail"),
        CHANGE_NAME("chat.changename"),
        VISITOR_PATH("session.webpath");

        /**
         * Maps a wire string to a Type by exact match, checking thirteen of the values in turn.
         * Null yields null, but any unmatched string falls back to MSG; for example
         * "chat.visitor.msg" and "system.msg" are not checked, so they also come back as MSG.
         */
        public static Type enumForApiValue(String apiValue) {
            if (apiValue == null) {
                return null;
            }

            if (apiValue.equals(Type.MSG.getApiValue())) {
                return Type.MSG;
            }
            if (apiValue.equals(Type.MEMBER_JOIN.getApiValue())) {
                return Type.MEMBER_JOIN;
            }
            if (apiValue.equals(Type.TAGS_UPDATE.getApiValue())) {
                return Type.TAGS_UPDATE;
            }
            if (apiValue.equals(Type.MEMBER_LEAVE.getApiValue())) {
                return Type.MEMBER_LEAVE;
            }
            if (apiValue.equals(Type.EVENT.getApiValue())) {
                return Type.EVENT;
            }
            if (apiValue.equals(Type.UPLOADING.getApiValue())) {
                return Type.UPLOADING;
            }
            if (apiValue.equals(Type.UPLOADED.getApiValue())) {
                return Type.UPLOADED;
            }
            if (apiValue.equals(Type.RATING.getApiValue())) {
                return Type.RATING;
            }
            if (apiValue.equals(Type.RATING_COMMENT.getApiValue())) {
                return Type.RATING_COMMENT;
            }
            if (apiValue.equals(Type.CHANGE_EMAIL.getApiValue())) {
                return Type.CHANGE_EMAIL;
            }
            if (apiValue.equals(Type.CHANGE_NAME.getApiValue())) {
                return Type.CHANGE_NAME;
            }
            if (apiValue.equals(Type.VISITOR_PATH.getApiValue())) {
                return Type.VISITOR_PATH;
            }
            if (apiValue.equals(Type.RATING_REQUEST.getApiValue())) {
                return Type.RATING_REQUEST;
            }

            return Type.MSG;
        }

        private String mApiValue;

        private Type(String value) {
            this.mApiValue = value;
        }

        public String getApiValue() {
            return this.mApiValue;
        }

    }


    /**
     * The server id alone decides equality, hashing and ordering, and it is the key a PastSession
     * stores this entry under.
     */
    private Long mId;
    private Long mClientId;
    private Long mTimestamp;

    private Type mType;
    private String mDisplayName;
    private String mNickname;
    private String mMsg;
    private String mTranslatedMsg;
    private String[] mOptions;

    private String mMsgId;
    private Rating mRating;
    private String mRatingComment;

    private String[] mAddedTags;
    private String[] mRemovedTags;

    private String mNewName;
    private String mNewEmail;

    private String mPageTitle;
    private String mPageUrl;

    private Long mDepartmentId;
    private String mLangCode;

    /**
     * Starts true for every new entry. isUnread combines it with the type, so the flag has no
     * visible effect on entries that are not visitor messages.
     */
    private boolean mUnread = true;
    private Attachment mAttachment;

    /**
     * New entries default to CONFIRMED rather than null, and copy carries the current status over.
     */
    private Status mStatus = Status.CONFIRMED;

    /**
     * Builds the copy through the setters, so the message and the translated message pass through
     * trim again, which leaves already-trimmed text unchanged. The unread flag is copied from the
     * raw field, not from isUnread, so an agent message keeps its stored flag.
     */
    @Override
    public LogEntry copy() {
        final LogEntry entry = new LogEntry();
        entry.setId(mId);
        entry.setClientId(mClientId);
        entry.setStatus(mStatus);
        entry.setTimeStamp(mTimestamp);
        entry.setType(mType);
        entry.setDisplayName(mDisplayName);
        entry.setNickname(mNickname);
        entry.setMessage(mMsg);
        entry.setTranslatedMessage(mTranslatedMsg);
        // The options array, like the tag arrays below, is assigned by reference, so changing an
        // element through either entry shows in the other.
        entry.setOptions(mOptions);
        entry.setAddedTags(mAddedTags);
        entry.setRemovedTags(mRemovedTags);
        entry.setMessageId(mMsgId);
        entry.setRating(mRating);
        entry.setRatingComment(mRatingComment);
        entry.setUnread(mUnread);
        entry.setNewName(mNewName);
        entry.setNewEmail(mNewEmail);
        entry.setPageUrl(mPageUrl);
        entry.setPageTitle(mPageTitle);
        // The attachment is the only member copied deeply, through its own copy, and null stays
        // null.
        entry.setAttachment(mAttachment == null ? null : mAttachment.copy());
        entry.setLangCode(mLangCode);
        entry.setDepartmentId(mDepartmentId);

        return entry;
    }

    /**
     * Equality ignores every field except the id. Two entries with the same id but different text
     * are equal, and so are two entries that both lack an id. The getClass check keeps a subclass
     * instance from equalling a plain LogEntry.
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

        LogEntry obj = (LogEntry) object;
        if (mId == null) {
            if (obj.mId != null) {
                return false;
            }
        } else if (!mId.equals(obj.mId)) {
            return false;
        }

        return true;
    }

    public String[] getAddedTags() {
        return this.mAddedTags;
    }

    public Attachment getAttachment() {
        return this.mAttachment;
    }

    public Long getClientId() {
        return this.mClientId;
    }

    public Long getDepartmentId() {
        return this.mDepartmentId;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public Long getId() {
        return this.mId;
    }

    public String getLangCode() {
        return this.mLangCode;
    }

    public String getMessage() {
        return this.mMsg;
    }

    public String getMessageId() {
        return this.mMsgId;
    }

    public String getNewEmail() {
        return this.mNewEmail;
    }

    public String getNewName() {
        return this.mNewName;
    }

    public String getNickname() {
        return this.mNickname;
    }

    public String[] getOptions() {
        return this.mOptions;
    }

    public String getPageTitle() {
        return this.mPageTitle;
    }

    public String getPageUrl() {
        return this.mPageUrl;
    }

    public Rating getRating() {
        return this.mRating;
    }

    public String getRatingComment() {
        return this.mRatingComment;
    }

    public String[] getRemovedTags() {
        return this.mRemovedTags;
    }

    public Status getStatus() {
        return this.mStatus;
    }

    public Long getTimestamp() {
        return this.mTimestamp;
    }

    public String getTranslatedMessage() {
        return this.mTranslatedMsg;
    }

    public Type getType() {
        return this.mType;
    }

    /**
     * Hashes only the id, to match equals. A null id hashes to 31 * 1 + 0 = 31, and id 5 hashes to
     * 31 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    /**
     * Reports unread only for VISITOR_MSG entries whose flag is still set; for example, a new
     * AGENT_MSG entry returns false even though its flag starts true.
     */
    public boolean isUnread() {
        return this.mType == Type.VISITOR_MSG && this.mUnread;
    }

    public void setAddedTags(String[] addedTags) {
        this.mAddedTags = addedTags;
    }

    public void setAttachment(Attachment attachment) {
        this.mAttachment = attachment;
    }

    public void setClientId(Long clientId) {
        this.mClientId = clientId;
    }

    public void setDepartmentId(Long departmentId) {
        this.mDepartmentId = departmentId;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public void setLangCode(String langCode) {
        this.mLangCode = langCode;
    }

    /**
     * Stores the message with leading and trailing whitespace removed and keeps null as null; "
     * hi \n" is stored as "hi".
     */
    public void setMessage(String msg) {
        this.mMsg = msg == null ? null : msg.trim();
    }

    public void setMessageId(String msgId) {
        this.mMsgId = msgId;
    }

    public void setNewEmail(String newEmail) {
        this.mNewEmail = newEmail;
    }

    public void setNewName(String newName) {
        this.mNewName = newName;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public void setOptions(String[] options) {
        this.mOptions = options;
    }

    public void setPageTitle(String pageTitle) {
        this.mPageTitle = pageTitle;
    }

    public void setPageUrl(String pageUrl) {
        this.mPageUrl = pageUrl;
    }

    public void setRating(Rating rating) {
        this.mRating = rating;
    }

    public void setRatingComment(String ratingComment) {
        this.mRatingComment = ratingComment;
    }

    public void setRemovedTags(String[] removedTags) {
        this.mRemovedTags = removedTags;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public void setTimeStamp(Long timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setTranslatedMessage(String translatedMessage) {
        // Applies the same trimming rule as setMessage, here to the translation.
        this.mTranslatedMsg = translatedMessage == null ? translatedMessage : translatedMessage.trim();
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public void setUnread(boolean unread) {
        this.mUnread = unread;
    }

    @Override
    public String toString() {
        // Prints only the id, type, display name and message, so two entries that differ only in
        // other fields print alike.
        return "[id=\'" + mId + "\'" + ", type=\'" + mType + "\'" + ", name=\'" + mDisplayName + "\'"
                + ", msg=\'" + mMsg + "\'" + "]";
    }
}
