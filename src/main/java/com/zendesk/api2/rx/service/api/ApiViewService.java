/*
 * Declares the HTTP endpoints for views and their tickets as a Retrofit interface, each returning
 * an RxJava Observable that performs the request once subscribed. The caller passes the
 * Authorization header value on every call, so no credentials are stored here. Most list calls
 * page through results with page and per_page, and the execute, tickets and preview variants
 * differ in which wrapper type the response is parsed into.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewCountWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiViewService {

    @GET("/api/v2/views/compact.json")
    Observable<ViewsWrapper> getViewsCompact(@Header("Authorization") String basicAuthString);

    /**
     * Returns only active views, one page at a time; ticketsPerPage sets the page size for the
     * views themselves.
     */
    @GET("/api/v2/views/active.json")
    Observable<ViewsWrapper> getActiveViews(@Header("Authorization") String basicAuthString, @Query("page") int page, @Query("per_page") int ticketsPerPage);

    /**
     * Uses the execute endpoint and parses into TicketListWrapper rather than PagedTicketsWrapper;
     * each grouping and sorting string is sent as its own query parameter.
     */
    @GET("/api/v2/views/{viewId}/execute.json")
    Observable<TicketListWrapper> getExecutedGroupedAndSortedTicketsForView(
            @Header("Authorization") String basicAuthString,
            @Path("viewId") long viewId,
            @Query("page") int page,
            @Query("group_by") String groupBy,
            @Query("group_order") String groupOrder,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder,
            @Query("include") String joinOnFields,
            @Query("per_page") int ticketsPerPage
    );

    /**
     * Shares its path with getGroupedTicketsForView but sends no grouping or sorting parameters.
     */
    @GET("/api/v2/views/{viewId}/tickets.json")
    Observable<PagedTicketsWrapper> getPagedTicketsForView(@Header("Authorization") String basicAuthString,
                                                       @Path("viewId") long viewId,
                                                       @Query("page") int page,
                                                       @Query("include") String joinOnFields,
                                                       @Query("per_page") int ticketsPerPage);

    /**
     * Sends only page and no per_page, so the page size is whatever the server picks.
     */
    @GET("/api/v2/views/my/tickets.json")
    Observable<PagedTicketsWrapper> getMyTickets(@Header("Authorization") String basicAuthString,
                                             @Query("page") int page);

    @GET("/api/v2/views/my_groups/tickets.json")
    Observable<PagedTicketsWrapper> getMyGroupsTickets(@Header("Authorization") String basicAuthString,
                                             @Query("page") int page);

    /**
     * Same tickets.json path as getPagedTicketsForView, plus group_by, group_order, sort_by and
     * sort_order; Retrofit omits a String query parameter whose value is null.
     */
    @GET("/api/v2/views/{viewId}/tickets.json")
    Observable<PagedTicketsWrapper> getGroupedTicketsForView(
            @Header("Authorization") String basicAuthString,
            @Path("viewId") long viewId,
            @Query("page") int page, @Query("group_by") String groupBy,
            @Query("group_order") String groupOrder,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder,
            @Query("include") String joinOnFields,
            @Query("per_page") int ticketsPerPage);

    /**
     * Asks for a single ticket under the view's path; this interface leaves it to the caller to
     * read membership from the response or error.
     */
    @GET("/api/v2/views/{viewId}/tickets/{ticketId}.json")
    Observable<TicketListWrapper> checkIfTicketMemberOfView(
            @Header("Authorization") String basicAuthString,
            @Path("viewId") long viewId,
            @Path("ticketId") long ticketId);

    /**
     * active=true is fixed in the URL and Retrofit appends ids after it; viewId is a String, so it
     * is sent exactly as the caller formats it.
     */
    @GET("/api/v2/views/count_many.json?active=true")
    Observable<ViewCountWrapper> getViewCount(@Header("Authorization") String basicAuthString, @Query("ids") String viewId);

    /**
     * POSTs the preview configuration as the request body, serialized by the configured converter,
     * with the archive flag fixed in the URL and paging in the query.
     */
    @POST("/api/v2/views/preview.json?_include_archive=true")
    Observable<TicketListWrapper> getTicketsPreviewForView(@Header("Authorization") String basicAuthString,
                                                 @Body PreviewTicketConfig config,
                                                 @Query("page") int page,
                                                 @Query("per_page") int ticketsPerPage);
}
