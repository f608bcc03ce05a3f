package com.zendesk.api2.provider;

import com.zendesk.api2.model.user.User;
import com.zendesk.api2.task.ZendeskTask;

/**
 * Reads users of the signed-in account.
 */
public interface UserProvider {
    /**
     * The id goes into the URL path as a number, and the result comes back as a ZendeskTask.
     */
    ZendeskTask<User> getUserById(long userId);
}
