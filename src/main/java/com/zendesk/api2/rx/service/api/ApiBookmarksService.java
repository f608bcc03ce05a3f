/*
 * Retrofit endpoints to list, add and remove bookmarked tickets for the authorized user.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.BookmarkRequest;
import com.zendesk.api2.model.internal.BookmarkWrapper;
import com.zendesk.api2.model.internal.BookmarksWrapper;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiBookmarksService {
    /**
     * The include value is passed through as is, and a null value is left out of the URL.
     */
    @GET("/api/v2/bookmarks.json")
    Observable<BookmarksWrapper> getBookmarkTickets(@Header("Authorization") String authorization, @Query("include") String include);


    @POST("/api/v2/bookmarks.json")
    Observable<BookmarkWrapper> bookmarkTicket(@Header("Authorization") String authorization, @Body BookmarkRequest request);

    /**
     * The reply is typed as Object, so no model is relied on. Callers should use only the
     * completion or error signal.
     */
    @DELETE("/api/v2/bookmarks/{id}.json")
    Observable<Object> unBookmarkTicket(@Header("Authorization") String authorization, @Path("id") long id);
}
