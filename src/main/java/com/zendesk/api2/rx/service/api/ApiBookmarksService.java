package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.BookmarkRequest;
import com.zendesk.api2.model.internal.BookmarkWrapper;
import com.zendesk.api2.model.internal.BookmarksWrapper;

import e.c.a_2;
import e.c.b_2;
import e.c.f;
import e.c.i;
import e.c.o;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * All three bookmark calls take the same Authorization header.
 */
public interface ApiBookmarksService {
    @f(a = "/api/v2/bookmarks.json")
    e_2<BookmarksWrapper> getBookmarkTickets(@i(a = "Authorization") String authorization, @t(a = "include") String include);


    @o(a = "/api/v2/bookmarks.json")
    e_2<BookmarkWrapper> bookmarkTicket(@i(a = "Authorization") String authorization, @a_2 BookmarkRequest request);

    /**
     * Removing a bookmark uses the bookmark id from the path, not a ticket id.
     */
    @b_2(a = "/api/v2/bookmarks/{id}.json")
    e_2<Object> unBookmarkTicket(@i(a = "Authorization") String authorization, @s(a = "id") long id);
}
