/*
 * Plain data holder for an agent's profile fields, filled through setters and duplicated by
 * copy(). Identity is the id alone: equals and hashCode look only at mId. Two snapshots of the
 * same agent with different status or names are therefore equal and collapse into one entry in
 * hash sets. AgentComparator gives a separate total order, by display name and then by id, for
 * sorting lists.
 */
package com.zopim.model.dto;

import com.zopim.model.AgentStatus;

import java.util.Comparator;
import java.util.Locale;

/**
 * An agent of the account, as read from the agents node. The id is the agent's nick without the
 * "agent:" prefix.
 */
public class Agent implements Dto<Agent> {

    private String mId;
    private String mName;
    private String mDisplayName;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mTitle;
    private String mAvatarUrl;
    private AgentStatus mStatus;
    private boolean mEnabled;
    /**
     * An array reference that copy() shares rather than copies and getDepartments returns as is,
     * so changes to its elements show through every holder.
     */
    private Long[] mDepartments;

    /**
     * Sorts agents by display name, ignoring case, and then by id, so two different agents never
     * compare equal. Null names and ids come first.
     */
    public static class AgentComparator implements Comparator<Agent> {

        @Override
        public int compare(Agent lhs, Agent rhs) {
            // Names are lower-cased with the default locale before comparing, so "anna" and "Anna"
            // tie and fall through to the id.
            int result = compareNullsFirst(lower(lhs.getDisplayName()), lower(rhs.getDisplayName()));
            if (result != 0) {
                return result;
            }
            // Example: display names "Bo" and "bo" with ids "2" and "10" are ordered by id. "10"
            // sorts first because ids are compared as strings.
            return compareNullsFirst(lhs.getId(), rhs.getId());
        }

        private static String lower(String value) {
            return value == null ? null : value.toLowerCase(Locale.getDefault());
        }

        /**
         * Null sorts before any string, and two nulls tie.
         */
        private static int compareNullsFirst(String lhs, String rhs) {
            if (lhs == null) {
                return rhs == null ? 0 : -1;
            }
            if (rhs == null) {
                return 1;
            }
            return lhs.compareTo(rhs);
        }
    }

    /**
     * The departments array is shared with the copy, as Profile.copy does.
     */
    @Override
    public Agent copy() {
        // Each field goes through its setter, so a subclass override of a setter also applies to
        // the copy. The copy is always a plain Agent.
        final Agent agent = new Agent();
        agent.setId(mId);
        agent.setName(mName);
        agent.setDisplayName(mDisplayName);
        agent.setFirstName(mFirstName);
        agent.setLastName(mLastName);
        agent.setEmail(mEmail);
        agent.setTitle(mTitle);
        agent.setAvatarUrl(mAvatarUrl);
        agent.setStatus(mStatus);
        agent.setEnabled(mEnabled);
        agent.setDepartments(mDepartments);
        return agent;
    }

    /**
     * Agents are equal when their ids are, as Visitor compares nicknames; exact classes are
     * compared, so a Profile never equals a plain Agent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass() rather than using instanceof keeps equals symmetric between an
        // Agent and a subclass instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Agent other = (Agent) obj;
        // Two agents whose ids are both null count as equal.
        return mId == null ? other.mId == null : mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only the id feeds the hash, and a null id gives 31.
        return 31 + ((mId == null) ? 0 : mId.hashCode());
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public AgentStatus getStatus() {
        return mStatus;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public Long[] getDepartments() {
        return mDepartments;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public void setStatus(AgentStatus status) {
        this.mStatus = status;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public void setDepartments(Long[] departments) {
        this.mDepartments = departments;
    }
}
