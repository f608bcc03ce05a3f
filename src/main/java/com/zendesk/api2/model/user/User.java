package com.zendesk.api2.model.user;

import com.zendesk.api2.model.ticket.Attachment;

/**
 * A Zendesk user, with the fields the sign-in profile reads.
 */
public class User {
    /**
     * Only name and photo are mapped; any other keys in the user body are dropped. photo reuses
     * the ticket Attachment model.
     */
    private String name;
    private Attachment photo;

    public String getName() {
        return name;
    }

    /**
     * The avatar, or null when the user has none.
     */
    public Attachment getPhoto() {
        return photo;
    }
}
