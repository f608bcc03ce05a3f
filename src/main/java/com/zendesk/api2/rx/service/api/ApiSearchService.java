/*
 * Retrofit endpoints for full-text search, incremental search filtered by type, and matching
 * problem tickets from free text.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiSearchService {
    /**
     * The boolean is sent as true or false. Retrofit URL-encodes this query value itself, unlike
     * the one in incrementalSearch.
     */
    @GET("/api/v2/search.json")
    Observable<SearchResultWrapper> search(
            @Header("Authorization") String authorization,
            @Query("query") String query,
            @Query("page") int page,
            @Query("disable_helpcenter") boolean filterHelpCenterResults,
            @Query("include") String include
    );

    /**
     * Setting encoded = true makes Retrofit insert the query value as is. The caller must encode
     * it first, or reserved characters such as & or spaces will change the URL.
     */
    @GET("/api/v2/search/incremental")
    Observable<SearchResultWrapper> incrementalSearch(
            @Header("Authorization") String authorization,
            @Query("per_page") int perPage,
            @Query("page") int page,
            @Query("type") String type,
            @Query(value = "query", encoded = true) String query
    );

    /**
     * This is a POST whose only input is the text query parameter; no body is sent.
     */
    @POST("/api/v2/problems/autocomplete.json")
    Observable<TicketsWrapper> searchForProblemTickets(
            @Header("Authorization") String authorization,
            @Query("text") String text
    );
}
