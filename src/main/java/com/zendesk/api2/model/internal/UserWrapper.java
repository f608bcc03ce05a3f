package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.user.User;

/**
 * Body of the single user responses.
 */
public class UserWrapper {
    /**
     * Unwraps the top-level user key; DefaultUserProvider reads getUser from it.
     */
    private User user;

    public User getUser() {
        return user;
    }
}
