/*
 * Declares the bookmark requests used by DefaultViewsProvider: create a bookmark from a
 * BookmarkRequest body, list all bookmarks with an include parameter for sideloads, and delete one
 * by the bookmark id in the path. Create and delete each return a BookmarkWrapper holding one
 * bookmark; listing returns a BookmarksWrapper.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.BookmarkRequest;
import com.zendesk.api2.model.internal.BookmarkWrapper;
import com.zendesk.api2.model.internal.BookmarksWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiBookmarksService {

    @POST("/api/v2/bookmarks.json")
    ZendeskTask<BookmarkWrapper> bookmarkTicket(@Header("Authorization") String authenticationToken,
                                                @Body BookmarkRequest bookmarkRequest);

    @GET("/api/v2/bookmarks.json")
    ZendeskTask<BookmarksWrapper> getBookmarkTickets(@Header("Authorization") String authenticationToken,
                                                     @Query("include") String include);

    @DELETE("/api/v2/bookmarks/{id}.json")
    ZendeskTask<BookmarkWrapper> unBookmarkTicket(@Header("Authorization") String authenticationToken, @Path("id") long bookmarkId);
}
