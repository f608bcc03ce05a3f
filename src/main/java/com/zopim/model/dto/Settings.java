/*
 * Carries chat settings as a mutable object: a ratings flag, an avatar string, an integration
 * phase, file-sending switches, two extension lists and a ChatDistribution. Values are set and
 * read field by field, and copy produces a new Settings with the same values.
 */
package com.zopim.model.dto;

import java.util.List;

public class Settings implements Dto<Settings> {

    /**
     * Wrapper-typed fields stay null when never set. The primitive boolean flags below default to
     * false, except file sending, which starts as true.
     */
    private Boolean mRatingsEnabled;
    private String mConciergeAvatar;
    private Integer mIntegrationPhase;
    private boolean mFileSendingEnabled = true;
    private boolean mCustomExtensionsEnabled;
    private boolean mCustomExtensionsRiskAgreed;

    /**
     * Both lists start as null. The getters and setters hand over the list object itself, so
     * changes made through a returned list show up in this Settings.
     */
    private List<String> mFileExtensionsAllowed;
    private List<String> mFileCustomExtensions;
    private ChatDistribution mChatDistribution;

    @Override
    public Settings copy() {
        // This copy carries over the customExtensionsEnabled and customExtensionsRiskAgreed
        // flags along with the other values.
        Settings settings = new Settings();
        settings.setRatingsEnabled(mRatingsEnabled);
        settings.setConciergeAvatar(mConciergeAvatar);
        settings.setIntegrationPhase(mIntegrationPhase);
        // The two lists and the ChatDistribution are passed by reference, so the copy and this
        // object share them; only the scalar and immutable values are independent.
        settings.setFileExtensionsAllowed(mFileExtensionsAllowed);
        settings.setFileCustomExtensions(mFileCustomExtensions);
        settings.setFileSendingEnabled(mFileSendingEnabled);
        settings.setCustomExtensionsEnabled(mCustomExtensionsEnabled);
        settings.setCustomExtensionsRiskAgreed(mCustomExtensionsRiskAgreed);
        settings.setChatDistribution(mChatDistribution);
        return settings;
    }

    public ChatDistribution getChatDistribution() {
        return mChatDistribution;
    }

    public String getConciergeAvatar() {
        return mConciergeAvatar;
    }

    public List<String> getFileCustomExtensions() {
        return mFileCustomExtensions;
    }

    public List<String> getFileExtensionsAllowed() {
        return mFileExtensionsAllowed;
    }

    public Integer getIntegrationPhase() {
        return mIntegrationPhase;
    }

    public boolean isCustomExtensionsEnabled() {
        return mCustomExtensionsEnabled;
    }

    public boolean isCustomExtensionsRiskAgreed() {
        return mCustomExtensionsRiskAgreed;
    }

    public boolean isFileSendingEnabled() {
        return mFileSendingEnabled;
    }

    /**
     * Returns a Boolean that is null when ratings were never set, so unboxing it directly would
     * throw NullPointerException.
     */
    public Boolean isRatingsEnabled() {
        return mRatingsEnabled;
    }

    public void setChatDistribution(ChatDistribution chatDistribution) {
        this.mChatDistribution = chatDistribution;
    }

    public void setConciergeAvatar(String conciergeAvatar) {
        this.mConciergeAvatar = conciergeAvatar;
    }

    public void setCustomExtensionsEnabled(boolean customExtensionsEnabled) {
        mCustomExtensionsEnabled = customExtensionsEnabled;
    }

    public void setCustomExtensionsRiskAgreed(boolean customExtensionsRiskAgreed) {
        mCustomExtensionsRiskAgreed = customExtensionsRiskAgreed;
    }

    public void setFileCustomExtensions(List<String> fileCustomExtensions) {
        this.mFileCustomExtensions = fileCustomExtensions;
    }

    public void setFileExtensionsAllowed(List<String> fileExtensionsAllowed) {
        this.mFileExtensionsAllowed = fileExtensionsAllowed;
    }

    public void setFileSendingEnabled(boolean fileSendingEnabled) {
        this.mFileSendingEnabled = fileSendingEnabled;
    }

    /**
     * This is an Integer wrapper, so null means no phase has been set.
     */
    public void setIntegrationPhase(Integer integrationPhase) {
        this.mIntegrationPhase = integrationPhase;
    }

    public void setRatingsEnabled(Boolean ratingsEnabled) {
        this.mRatingsEnabled = ratingsEnabled;
    }
}
