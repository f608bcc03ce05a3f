/*
 * Declares the view endpoints: listing views, counting them, running a view or previewing a
 * PreviewTicketConfig, checking a ticket against a view, and the personal and group ticket lists.
 * Preview, execute and the membership check return a TicketListWrapper, while the tickets.json
 * paths return a PagedTicketsWrapper. Two pairs of methods share a path and differ only in the
 * query they send. Retrofit drops any String query that is null, while int page values are always
 * included.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewCountWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiViewService {

    /**
     * include=users is fixed in the path, and page and per_page are appended after it, so every
     * preview also asks for users.
     */
    @POST("/api/v2/views/preview.json?include=users")
    ZendeskTask<TicketListWrapper> getTicketsForView(@Header("Authorization") String authHeader,
                                                     @Body PreviewTicketConfig previewTicketConfig,
                                                     @Query("page") int page,
                                                     @Query("per_page") int perPage);

    /**
     * The positional order places include before perPage, with perPage last; a null group or sort
     * string is omitted from the URL.
     */
    @GET("/api/v2/views/{viewId}/execute.json")
    ZendeskTask<TicketListWrapper> getExecutedGroupedAndSortedTicketsForView(@Header("Authorization") String authHeader,
                                                                               @Path("viewId") long viewId,
                                                                               @Query("page") int page,
                                                                               @Query("group_by") String group_by,
                                                                               @Query("group_order") String group_order,
                                                                               @Query("sort_by") String sort_by,
                                                                               @Query("sort_order") String sort_order,
                                                                               @Query("include") String include,
                                                                               @Query("per_page") int perPage);

    /**
     * All view ids go as one string under ids, joined in advance by the caller.
     */
    @GET("/api/v2/views/count_many.json")
    ZendeskTask<ViewCountWrapper> getViewCount(@Header("Authorization") String authHeader, @Query("ids") String joinedViewPathIds);

    /**
     * Lists only active views, paged by the two int arguments, which are always sent.
     */
    @GET("/api/v2/views/active.json")
    ZendeskTask<ViewsWrapper> getActiveViews(@Header("Authorization") String authHeader,
                                             @Query("page") int page,
                                             @Query("per_page") int perPage);

    /**
     * Takes only the header; no page or per_page is sent.
     */
    @GET("/api/v2/views/compact.json")
    ZendeskTask<ViewsWrapper> getViewsCompact(@Header("Authorization") String authHeader);

    /**
     * Shares its path with getPagedTicketsForView; this variant adds grouping and sorting, and its
     * arguments end with include and then perPage.
     */
    @GET("/api/v2/views/{viewId}/tickets.json")
    ZendeskTask<PagedTicketsWrapper> getGroupedAndSortedTicketsForView(@Header("Authorization") String authHeader,
                                                                         @Path("viewId") long viewId,
                                                                         @Query("page") int page,
                                                                         @Query("group_by") String group_by,
                                                                         @Query("group_order") String group_order,
                                                                         @Query("sort_by") String sort_by,
                                                                         @Query("sort_order") String sort_order,
                                                                         @Query("include") String include,
                                                                         @Query("per_page") int perPage);

    /**
     * Both ids fill the path, and the reply is read as the same TicketListWrapper that preview and
     * execute return.
     */
    @GET("/api/v2/views/{viewId}/tickets/{ticketId}.json")
    ZendeskTask<TicketListWrapper> checkIfTicketMemberOfView(@Header("Authorization") String authHeader,
                                                             @Path("viewId") long viewId,
                                                             @Path("ticketId") long ticketId);

    /**
     * Only a page number is sent; this call does not set the page size.
     */
    @GET("/api/v2/views/my/tickets.json")
    ZendeskTask<PagedTicketsWrapper> getMyTickets(@Header("Authorization") String authHeader, @Query("page") int pageNumber);

    /**
     * The argument order here is page, include, perPage, unlike the grouped variant on the same
     * path.
     */
    @GET("/api/v2/views/{viewId}/tickets.json")
    ZendeskTask<PagedTicketsWrapper> getPagedTicketsForView(@Header("Authorization") String authHeader,
                                                              @Path("viewId") long viewId,
                                                              @Query("page") int pageNumber,
                                                              @Query("include") String includeOptions,
                                                              @Query("per_page") int perPage);

    /**
     * Mirrors getMyTickets for the my_groups path, with page as the only query.
     */
    @GET("/api/v2/views/my_groups/tickets.json")
    ZendeskTask<PagedTicketsWrapper> getMyGroupsTickets(@Header("Authorization") String authHeader, @Query("page") int pageNumber);
    
    /**
     * Uses the same preview path as getTicketsForView, but its fixed query sets
     * _include_archive=true instead of include=users.
     */
    @POST("/api/v2/views/preview.json?_include_archive=true")
    ZendeskTask<TicketListWrapper> getTicketsPreviewForView(@Header("Authorization") String authHeader,
                                                           @Body PreviewTicketConfig previewTicketConfig,
                                                           @Query("page") int page,
                                                           @Query("per_page") int perPage);
}
