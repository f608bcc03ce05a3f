/*
 * Declares three search requests, each sending the Authorization header. The first is a general
 * paged search with a disable_helpcenter flag and an include parameter. The second is an
 * incremental search by result type and page size. The third is a problem-ticket autocomplete.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiSearchService {

    @GET("/api/v2/search.json")
    ZendeskTask<SearchResultWrapper> search(@Header("Authorization") String authenticationToken,
                                            @Query("query") String query,
                                            @Query("page") int page,
                                            @Query("disable_helpcenter") boolean disableHelpcenter,
                                            @Query("include") String includes);

    /**
     * The query is marked encoded, so Retrofit inserts it as given without percent-encoding;
     * callers must encode spaces and reserved characters themselves.
     */
    @GET("/api/v2/search/incremental")
    ZendeskTask<SearchResultWrapper> incrementalSearch(@Header("Authorization") String authenticationToken,
                                                       @Query("per_page") int maxResults,
                                                       @Query("page") int page,
                                                       @Query("type") String searchType,
                                                       @Query(value = "query", encoded = true) String query);

    /**
     * Although this is a POST, the search text is sent as the text query parameter, and there is
     * no request body.
     */
    @POST("/api/v2/problems/autocomplete.json")
    ZendeskTask<TicketsWrapper> searchForProblemTickets(@Header("Authorization") String authenticationToken,
                                                        @Query("text") String query);

}
