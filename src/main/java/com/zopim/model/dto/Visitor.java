/*
 * Models one visitor as a mutable set of fields covering location, browser, chat state, contact
 * details, pages viewed and skills. VisitorComparator orders visitors by their start value. copy
 * builds a new Visitor through the setters, duplicating the web-path and skill maps but not the
 * servedBy array. equals and hashCode rest only on the nickname, so two visitors with the same
 * nickname are equal even when every other field differs, which governs how they behave as keys or
 * members of hash-based collections.
 */
package com.zopim.model.dto;

import com.zopim.model.VisitorState;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Visitor implements Dto<Visitor> {

    public static class VisitorComparator implements Comparator<Visitor> {

        @Override
        public int compare(Visitor lhs, Visitor rhs) {

            // Visitors with a null start sort first and tie with each other; otherwise
            // Long.compareTo orders them. For example, starts 300, null, 100 sort as null, 100,
            // 300.
            if (lhs.getStart() == null) {
                if (rhs.getStart() == null) {
                    return 0;
                } else {
                    return -1;
                }
            }

            if (rhs.getStart() == null) {
                return 1;
            }

            return lhs.getStart().compareTo(rhs.getStart());
        }
    }

    /**
     * Class incapsulates webpath object.
     */
    public static class WebPath {

        /**
         * Both fields are final and set only by the constructor, so a WebPath does not change
         * after creation; either one may be null.
         */
        private final String mPageTitle;
        private final String mPageUrl;

        /**
         * Creates a web path.
         *
         * @param pageTitle for webPath object.
         * @param pageUrl   for webPath object.
         */
        public WebPath(String pageTitle, String pageUrl) {
            this.mPageTitle = pageTitle;
            this.mPageUrl = pageUrl;
        }

        /**
         * @return title of webpath.
         */
        public String getPageTitle() {
            return mPageTitle;
        }

        /**
         * @return url of webpath.
         */
        public String getPageUrl() {
            return mPageUrl;
        }
    }


    private String mChannel;
    private String mType;
    private String mCountryCode;
    private String mCountryName;
    private String mRegion;
    private String mCity;
    private String mLastMessage;
    private String mLastMessageId;
    private VisitorState mState;
    /**
     * servedBy is an array; copy and the getter pass the same array object, so writes into it are
     * seen by every holder.
     */
    private String[] mServedBy;
    private String mUserAgent;
    private String mBrowser;
    private String mPlatform;
    private Long mChannelDepartmentId;
    private String mAvatarUrl;
    private String mEmail;
    private String mDisplayName;
    private String mNickname;
    private String mNotes;
    private String mPageTitle;
    private String mPageUrl;
    /**
     * Declared as a Map, but setWebPaths accepts only a TreeMap, so whatever is stored here
     * arrived as a TreeMap with String keys in natural order.
     */
    private Map<String, WebPath> mWebPaths;
    /**
     * Boxed, so it may be null; VisitorComparator puts such visitors first.
     */
    private Long mStart;

    private String mIpAddress;
    private String mHostName;
    private Integer mPreviousConversationCount;
    private String mPhone;
    private String mServedPretty;
    private Integer mUnreadMessageCount;
    /**
     * Keys are Long and values are String; copy gives the new Visitor its own HashMap with the
     * same entries.
     */
    private Map<Long, String> mSkills;
    private Integer mRepeatVisitorCount;
    private String mReferrer;
    private Boolean mTriggerActivated;

    @Override
    public Visitor copy() {
        // The new Visitor is filled through the public setters, so any logic in them runs again.
        // setLastMessage trims, which has no further effect on a value that is already trimmed.
        Visitor visitor = new Visitor();
        visitor.setNickname(mNickname);
        visitor.setPlatform(mPlatform);
        visitor.setBrowser(mBrowser);
        visitor.setLastMessage(mLastMessage);
        visitor.setServedBy(mServedBy);
        visitor.setPageTitle(mPageTitle);
        visitor.setPageUrl(mPageUrl);
        visitor.setState(mState);
        visitor.setType(mType);
        visitor.setIpAddress(mIpAddress);
        visitor.setUserAgent(mUserAgent);
        visitor.setHostName(mHostName);
        visitor.setCountryCode(mCountryCode);
        visitor.setCountryName(mCountryName);
        visitor.setCity(mCity);
        visitor.setRegion(mRegion);
        visitor.setStart(mStart);
        visitor.setDisplayName(mDisplayName);
        visitor.setEmail(mEmail);
        visitor.setPreviousConversationCount(mPreviousConversationCount);
        visitor.setNotes(mNotes);
        visitor.setPhone(mPhone);
        visitor.setAvatarUrl(mAvatarUrl);
        visitor.setChannel(mChannel);
        visitor.setServedPretty(mServedPretty);
        visitor.setLastMessageId(mLastMessageId);
        visitor.setUnreadMessageCount(mUnreadMessageCount);
        // The web paths are rebuilt as a new TreeMap because setWebPaths takes a TreeMap. The
        // WebPath entries are the same objects, and their fields are final.
        if (mWebPaths != null) {
            visitor.setWebPaths(new TreeMap<>(mWebPaths));
        }
        // Skills get their own HashMap, so edits to one Visitor's map leave the other's alone; a
        // null map stays null on the copy.
        if (mSkills != null) {
            visitor.setSkills(new HashMap<>(mSkills));
        }
        visitor.setRepeatVisitorCount(mRepeatVisitorCount);
        visitor.setReferrer(mReferrer);
        visitor.setTriggerActivated(mTriggerActivated);
        visitor.setChannelDepartmentId(mChannelDepartmentId);
        return visitor;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Null and any other class, subclasses included, are
        // not equal, because getClass is compared exactly.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Visitor other = (Visitor) obj;
        // Only the nickname is compared: two null nicknames count as equal, and a null nickname
        // against a non-null one does not.
        if (mNickname == null) {
            if (other.mNickname != null) {
                return false;
            }
        } else if (!mNickname.equals(other.mNickname)) {
            return false;
        }
        // Reached when the nicknames match, whatever the other fields hold, so a visitor with a
        // changed state or message still equals its older copy.
        return true;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getBrowser() {
        return mBrowser;
    }

    public String getChannel() {
        return mChannel;
    }

    public Long getChannelDepartmentId() {
        return mChannelDepartmentId;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getNotes() {
        return mNotes;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public Integer getPreviousConversationCount() {
        return mPreviousConversationCount;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public String getRegion() {
        return mRegion;
    }

    public Integer getRepeatVisitorCount() {
        return mRepeatVisitorCount;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getServedBy() {
        return mServedBy;
    }

    public String getServedPretty() {
        return mServedPretty;
    }

    public Map<Long, String> getSkills() {
        return mSkills;
    }

    public Long getStart() {
        return mStart;
    }

    public VisitorState getState() {
        return mState;
    }

    public Boolean getTriggerActivated() {
        return mTriggerActivated;
    }

    public String getType() {
        return mType;
    }

    public Integer getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public Map<String, WebPath> getWebPaths() {
        return mWebPaths;
    }

    @Override
    public int hashCode() {
        // Hashes the nickname alone to stay consistent with equals; a null nickname yields 31 * 1
        // + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mNickname == null) ? 0 : mNickname.hashCode());
        return result;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public void setBrowser(String browser) {
        this.mBrowser = browser;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public void setChannelDepartmentId(Long channelDepartmentId) {
        this.mChannelDepartmentId = channelDepartmentId;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }

    public void setIpAddress(String ipAddress) {
        this.mIpAddress = ipAddress;
    }

    public void setLastMessage(String lastMessage) {
        // Stores the message with leading and trailing whitespace removed and keeps null as null;
        // for example, "  hi \n" is stored as "hi".
        this.mLastMessage = lastMessage == null ? null : lastMessage.trim();
    }

    public void setLastMessageId(String lastMessageId) {
        this.mLastMessageId = lastMessageId;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public void setPageTitle(String pageTitle) {
        this.mPageTitle = pageTitle;
    }

    public void setPageUrl(String pageUrl) {
        this.mPageUrl = pageUrl;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setPreviousConversationCount(Integer previousConversationCount) {
        this.mPreviousConversationCount = previousConversationCount;
    }

    public void setReferrer(String referrer) {
        this.mReferrer = referrer;
    }

    public void setRegion(String region) {
        this.mRegion = region;
    }

    public void setRepeatVisitorCount(Integer repeatVisitorCount) {
        this.mRepeatVisitorCount = repeatVisitorCount;
    }

    public void setServedBy(String[] servedBy) {
        this.mServedBy = servedBy;
    }

    public void setServedPretty(String servedPretty) {
        this.mServedPretty = servedPretty;
    }

    public void setSkills(Map<Long, String> skills) {
        this.mSkills = skills;
    }

    public void setStart(Long start) {
        this.mStart = start;
    }

    public void setState(VisitorState state) {
        this.mState = state;
    }

    public void setTriggerActivated(Boolean triggerActivated) {
        this.mTriggerActivated = triggerActivated;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.mUnreadMessageCount = unreadMessageCount;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    /**
     * Requires a TreeMap, so the entries are kept sorted by page key; a caller holding another Map
     * type must wrap it first, as copy does.
     */
    public void setWebPaths(TreeMap<String, WebPath> webPaths) {
        this.mWebPaths = webPaths;
    }

    @Override
    public String toString() {
        // Shows only the nickname, display name and state; null fields print as the word null.
        return "[nickname='" + mNickname + "', name='" + mDisplayName + "', state='" + mState + "']";
    }
}
