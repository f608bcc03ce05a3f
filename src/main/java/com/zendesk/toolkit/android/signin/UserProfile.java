package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

/**
 * Simple model class holding user information obtained for the authenticated user.
 */
public class UserProfile {
    private final String name;
    private final String avatarUrl;

    /**
     * Null inputs are stored as empty strings through ensureEmpty, so the getters never return
     * null.
     */
    UserProfile(String name, String avatarUrl) {
        this.name = StringUtils.ensureEmpty(name);
        this.avatarUrl = StringUtils.ensureEmpty(avatarUrl);
    }

    /**
     * @return an empty UserProfile
     */
    static UserProfile buildEmpty() {
        return new UserProfile(null, null);
    }

    /**
     * @return the full URL of the user's profile image, or empty if none is found
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * @return the user's name, or empty if there is no valid name
     */
    public String getName() {
        return name;
    }

    /**
     * @return true if both {@link #getName()} and {@link #getAvatarUrl()} have a length
     */
    public boolean isValid() {
        return StringUtils.hasLengthMany(name, avatarUrl);
    }
}
