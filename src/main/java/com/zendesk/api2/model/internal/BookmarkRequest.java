/*
 * Holds a single ticket id inside a nested bookmark object, so the serialized request carries the
 * id one level down under the bookmark field.
 */
package com.zendesk.api2.model.internal;

public class BookmarkRequest {

    private final Bookmark bookmark;

    public BookmarkRequest(Long ticketId) {
        this.bookmark = new Bookmark(ticketId);
    }

    @SuppressWarnings("unused")
    private class Bookmark {

        private final Long ticketId;

        public Bookmark(Long ticketId) {
            this.ticketId = ticketId;
        }
    }
}
