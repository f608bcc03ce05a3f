/*
 * Holds one role's permissions as a mutable object: an enabled flag, an id and sixteen permission
 * fields, each holding a Permission level. Permission levels are built from API strings by
 * enumForApiValue and turned back into strings with getApiValue, so both directions of conversion
 * go through the enum. A new Role starts enabled, with every permission at ALL and no id, and
 * setters then narrow it. copy builds a new Role through the public setters and carries every
 * field across.
 */
package com.zopim.model.dto;

public class Role implements Dto<Role>{

    /**
     * Four access levels, each tied to the string the API uses for it; ALL is stored as "account".
     */
    public static enum Permission {

        ALL("account"),
        DEPARTMENT("department"),
        OWN("own"),
        NONE("none");

        /**
         * Extra spelling accepted for NONE; it is compared after lower-casing, so "No" and "NO"
         * both match.
         */
        private static final String NO = "no";

        /**
         * @return the permission matching the given API value; unknown values map to ALL.
         */
        public static Permission enumForApiValue(String apiValue) {
            // Null input is the only case that yields null rather than a level, so callers must
            // handle it apart from unknown strings.
            if (apiValue == null) {
                return null;
            }

            // Matches are case-sensitive against each constant's API value: "department" gives
            // DEPARTMENT, but "Department" falls through to ALL.
            if (apiValue.equals(DEPARTMENT.getApiValue())) {
                return DEPARTMENT;
            }

            if (apiValue.equals(OWN.getApiValue())) {
                return OWN;
            }

            // NONE is reached by the exact value "none" or by any casing of "no". For example,
            // "NONE" fails both tests, because its lower-case form is "none" and not "no", so it
            // ends as ALL.
            if (apiValue.equals(NONE.getApiValue()) || apiValue.toLowerCase().equals(NO)) {
                return NONE;
            }

            // Everything left lands here, including "account" itself and any unrecognised string.
            return ALL;
        }

        /**
         * Set once by the constructor from the literal in each constant's declaration.
         */
        private String mApiValue;

        Permission(String apiValue) {
            this.mApiValue = apiValue;
        }

        /**
         * @return Returns Api value of enum.
         */
        public String getApiValue() {
            return mApiValue;
        }
    }
    // permissions
    private Boolean mEnabled = true;
    /**
     * Every permission defaults to ALL, so a Role that is never configured grants full access on
     * each action. The setters accept null too, and the getters return whatever was stored, null
     * included.
     */
    private Permission mCanEditVisitorNotes = Permission.ALL;
    private Permission mCanEditVisitorPhone = Permission.ALL;
    private Permission mCanEditVisitorName = Permission.ALL;
    private Permission mCanEditVisitorEmail = Permission.ALL;
    private Permission mCanBanVisitors = Permission.ALL;
    private Permission mCanListVisitors = Permission.ALL;
    private Permission mCanJoinChats = Permission.ALL;
    private Permission mCanListenToChats = Permission.ALL;
    private Permission mCanCreateTags = Permission.ALL;
    private Permission mCanDeleteTags = Permission.ALL;
    private Permission mCanReadPastChats = Permission.ALL;
    private Permission mCanListPastChats = Permission.ALL;
    private Permission mCanDeleteChatHistory = Permission.ALL;
    private Permission mCanUpdateChatHistoryState = Permission.ALL;
    private Permission mCanEmailChatHistoryTranscript = Permission.ALL;
    private Permission mCanEmailChatHistoryDetails = Permission.ALL;
    /**
     * Stays null until setId is called; copy passes it over as it is.
     */
    private Long mId;

    @Override
    public Role copy() {
        // The copy goes through the setters, so all sixteen permissions plus id and enabled are
        // transferred. Permission values are enum constants and Long and Boolean are immutable, so
        // the new Role shares no mutable state with this one.
        Role role = new Role();
        role.setId(mId);
        role.setEnabled(mEnabled);
        role.setCanEditVisitorNotes(mCanEditVisitorNotes);
        role.setCanEditVisitorPhone(mCanEditVisitorPhone);
        role.setCanEditVisitorName(mCanEditVisitorName);
        role.setCanEditVisitorEmail(mCanEditVisitorEmail);
        role.setCanBanVisitors(mCanBanVisitors);
        role.setCanListVisitors(mCanListVisitors);
        role.setCanJoinChats(mCanJoinChats);
        role.setCanListenToChats(mCanListenToChats);
        role.setCanCreateTags(mCanCreateTags);
        role.setCanDeleteTags(mCanDeleteTags);
        role.setCanReadPastChats(mCanReadPastChats);
        role.setCanListPastChats(mCanListPastChats);
        role.setCanDeleteChatHistory(mCanDeleteChatHistory);
        role.setCanUpdateChatHistoryState(mCanUpdateChatHistoryState);
        role.setCanEmailChatHistoryTranscript(mCanEmailChatHistoryTranscript);
        role.setCanEmailChatHistoryDetails(mCanEmailChatHistoryDetails);
        return role;
    }

    /**
     * Each getter returns the stored level unchanged, and none of them turns it into a yes/no
     * answer, so callers decide how DEPARTMENT or OWN restrict the action.
     */
    public Permission canBanVisitors() {
        return mCanBanVisitors;
    }

    public Permission canCreateTags() {
        return mCanCreateTags;
    }

    public Permission canDeleteChatHistory() {
        return mCanDeleteChatHistory;
    }

    public Permission canDeleteTags() {
        return mCanDeleteTags;
    }

    public Permission canEditVisitorEmail() {
        return mCanEditVisitorEmail;
    }

    public Permission canEditVisitorName() {
        return mCanEditVisitorName;
    }

    public Permission canEditVisitorNotes() {
        return mCanEditVisitorNotes;
    }

    public Permission canEditVisitorPhone() {
        return mCanEditVisitorPhone;
    }

    public Permission canEmailChatHistoryDetails() {
        return mCanEmailChatHistoryDetails;
    }

    public Permission canEmailChatHistoryTranscript() {
        return mCanEmailChatHistoryTranscript;
    }

    public Permission canJoinChats() {
        return mCanJoinChats;
    }

    public Permission canListPastChats() {
        return mCanListPastChats;
    }

    public Permission canListVisitors() {
        return mCanListVisitors;
    }

    public Permission canListenToChats() {
        return mCanListenToChats;
    }

    public Permission canReadPastChats() {
        return mCanReadPastChats;
    }

    public Permission canUpdateChatHistoryState() {
        return mCanUpdateChatHistoryState;
    }

    /**
     * This is a Boolean wrapper, so it can be null after setEnabled(null) even though it starts as
     * true.
     */
    public Boolean enabled() {
        return mEnabled;
    }

    public Long getId() {
        return mId;
    }

    public void setCanBanVisitors(Permission canBanVisitors) {
        mCanBanVisitors = canBanVisitors;
    }

    public void setCanCreateTags(Permission canCreateTags) {
        mCanCreateTags = canCreateTags;
    }

    public void setCanDeleteChatHistory(Permission canDeleteChatHistory) {
        mCanDeleteChatHistory = canDeleteChatHistory;
    }

    public void setCanDeleteTags(Permission canDeleteTags) {
        mCanDeleteTags = canDeleteTags;
    }

    public void setCanEditVisitorEmail(Permission canEditVisitorEmail) {
        mCanEditVisitorEmail = canEditVisitorEmail;
    }

    public void setCanEditVisitorName(Permission canEditVisitorName) {
        mCanEditVisitorName = canEditVisitorName;
    }

    public void setCanEditVisitorNotes(Permission canEditVisitorNotes) {
        mCanEditVisitorNotes = canEditVisitorNotes;
    }

    public void setCanEditVisitorPhone(Permission canEditVisitorPhone) {
        mCanEditVisitorPhone = canEditVisitorPhone;
    }

    public void setCanEmailChatHistoryDetails(Permission canEmailChatHistoryDetails) {
        mCanEmailChatHistoryDetails = canEmailChatHistoryDetails;
    }

    public void setCanEmailChatHistoryTranscript(Permission canEmailChatHistoryTranscript) {
        mCanEmailChatHistoryTranscript = canEmailChatHistoryTranscript;
    }

    public void setCanJoinChats(Permission canJoinChats) {
        mCanJoinChats = canJoinChats;
    }

    public void setCanListPastChats(Permission canListPastChats) {
        mCanListPastChats = canListPastChats;
    }

    public void setCanListVisitors(Permission canListVisitors) {
        mCanListVisitors = canListVisitors;
    }

    public void setCanListenToChats(Permission canListenToChats) {
        mCanListenToChats = canListenToChats;
    }

    public void setCanReadPastChats(Permission canReadPastChats) {
        mCanReadPastChats = canReadPastChats;
    }

    public void setCanUpdateChatHistoryState(Permission canUpdateChatHistoryState) {
        mCanUpdateChatHistoryState = canUpdateChatHistoryState;
    }

    public void setEnabled(Boolean enabled) {
        mEnabled = enabled;
    }

    public void setId(Long id) {
        this.mId = id;
    }
}
