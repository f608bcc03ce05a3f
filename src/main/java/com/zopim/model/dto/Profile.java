/*
 * Extends Agent with account key, last login, role, type, chat distribution and operating hours
 * state, and overrides copy so that it returns a Profile.
 */
package com.zopim.model.dto;

public class Profile extends Agent {

    private String mAccountKey;
    private Long mLastLogin;
    private Role mRole;
    private String mType;
    private ChatDistribution mChatDistribution;

    private OperatingHoursState mOperatingHoursState;

    @Override
    public Profile copy() {
        final Profile agent = new Profile();

        agent.setDisplayName(getDisplayName());
        agent.setEmail(getEmail());
        agent.setFirstName(getFirstName());
        agent.setLastLogin(mLastLogin);
        agent.setLastName(getLastName());
        agent.setName(getName());
        agent.setId(getId());
        agent.setType(mType);
        agent.setStatus(getStatus());
        agent.setAccountKey(mAccountKey);
        agent.setAvatarUrl(getAvatarUrl());
        agent.setTitle(getTitle());
        agent.setEnabled(isEnabled());
        agent.setDepartments(getDepartments());
        // The role is read through getRole, which creates an empty Role on the original if none
        // was set. Calling copy can therefore change the source object, and the copy never has a
        // null role.
        agent.setRole(getRole().copy());

        // The chat distribution and the stored operating hours state are passed by reference. The
        // state is read from the field rather than the getter, so a null stays null in the copy.
        agent.setChatDistribution(mChatDistribution);
        agent.setOperatingHoursState(mOperatingHoursState);

        return agent;
    }

    public String getAccountKey() {
        return this.mAccountKey;
    }

    public ChatDistribution getChatDistribution() {
        return this.mChatDistribution;
    }

    public Long getLastLogin() {
        return this.mLastLogin;
    }

    public OperatingHoursState getOperatingHoursState() {
        // Never returns null: a state that was never set reads as UNDEFINED.
        return mOperatingHoursState == null ? OperatingHoursState.UNDEFINED : mOperatingHoursState;
    }

    /**
     * Creates and keeps a new Role on first access, so later calls return the same instance and
     * this getter never returns null.
     */
    public Role getRole() {
        if (mRole == null) {
            mRole = new Role();
        }
        return this.mRole;
    }

    public String getType() {
        return this.mType;
    }

    public void setAccountKey(String accountKey) {
        this.mAccountKey = accountKey;
    }

    public void setChatDistribution(ChatDistribution chatDistribution) {
        this.mChatDistribution = chatDistribution;
    }

    public void setLastLogin(Long lastLogin) {
        this.mLastLogin = lastLogin;
    }

    public void setOperatingHoursState(OperatingHoursState operatingHoursState) {
        mOperatingHoursState = operatingHoursState;
    }

    public void setRole(Role role) {
        this.mRole = role;
    }

    public void setType(String type) {
        this.mType = type;
    }

}
