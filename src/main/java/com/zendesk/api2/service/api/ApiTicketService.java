/*
 * Declares the ticket endpoints: create, read, update, delete, merge, spam marking, audits,
 * comments, forms, fields, per-user lists and tag autocomplete. Every method takes the
 * Authorization header value as its first argument and returns a ZendeskTask around the parsed
 * reply. Calls for a single ticket put a primitive long id into the path, while bulk calls take
 * all ids as one query string that the caller joins beforehand. Bulk writes and merges return a
 * JobStatusWrapper instead of tickets. Retrofit drops String query values such as include when
 * they are null, whereas int page values are always sent.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.CustomTicketStatusesWrapper;
import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.MergeTicketRequest;
import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.SearchModel;
import com.zendesk.api2.model.internal.TagsWrapper;
import com.zendesk.api2.model.internal.TicketAuditWrapper;
import com.zendesk.api2.model.internal.TicketCommentsWrapper;
import com.zendesk.api2.model.internal.TicketFieldWrapper;
import com.zendesk.api2.model.internal.TicketFormWrapper;
import com.zendesk.api2.model.internal.TicketRequest;
import com.zendesk.api2.model.internal.TicketWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiTicketService {


    /**
     * The request body is a TicketRequest, while the reply is parsed as a TicketWrapper, the same
     * reply type used by get, update, delete and spam marking.
     */
    @POST("/api/v2/tickets.json")
    ZendeskTask<TicketWrapper> createTicket(@Header("Authorization") String authHeader,
                                             @Body TicketRequest ticket);

    /**
     *
     * @param authHeader The authorization Header
     * @param ids ticket ids of tickets to delete
     * @return a job status
     */
    @DELETE("/api/v2/tickets/destroy_many.json")
    ZendeskTask<JobStatusWrapper> deleteTickets(@Header("Authorization") String authHeader,
                                                 @Query("ids") String ids);


    /**
     * The id goes into the path; unlike getTicket, this call accepts no include option.
     */
    @DELETE("/api/v2/tickets/{id}.json")
    ZendeskTask<TicketWrapper> deleteTicket(@Header("Authorization") String authHeader,
                                             @Path("id") long ticketId);


    /**
     * Without a leading slash, this path resolves against the base URL's own path rather than the
     * host root; no paging or other query is sent.
     */
    @GET("api/v2/custom_statuses.json")
    ZendeskTask<CustomTicketStatusesWrapper> getCustomTicketStatuses(
            @Header("Authorization") String authHeader
    );


    /**
     * A null includeOptions drops the include query; checkAccessToTicket below uses the same path
     * with HEAD, which Retrofit requires to return Void.
     */
    @GET("/api/v2/tickets/{id}.json")
    ZendeskTask<TicketWrapper> getTicket(@Header("Authorization") String authHeader,
                                          @Path("id") long ticketId,
                                          @Query("include") String includeOptions);

    /**
     * Checks the access of the user to the ticket
     *
     * @param ticketId the id of the ticket you wish to check
     */
    @HEAD("/api/v2/tickets/{id}.json")
    ZendeskTask<Void> checkAccessToTicket(@Header("Authorization") String authHeader, @Path("id") long ticketId);

    /**
     * Both ids and include travel as single strings; the caller joins the ticket ids before
     * calling, and Retrofit URL-encodes the value.
     */
    @GET("/api/v2/tickets/show_many.json")
    ZendeskTask<TicketsWrapper> getTicketsById(@Header("Authorization") String authHeader,
                                               @Query("ids") String ticketIds,
                                               @Query("include") String includeOptions);

    /**
     * The problem ticket's id fills the path; no page argument is declared, so every call requests
     * the same page of incidents.
     */
    @GET("/api/v2/tickets/{ticketId}/incidents.json")
    ZendeskTask<PagedTicketsWrapper> getIncidentsForProblemTicket(@Header("Authorization") String authHeader,
                                                                   @Path("ticketId") long ticketId,
                                                                   @Query("include") String includeOptions);

    /**
     * Without a leading slash, this path resolves relative to the base URL's path; the positional
     * order is include, then page, then per_page.
     */
    @GET("api/v2/problems.json")
    ZendeskTask<PagedTicketsWrapper> getProblemTickets(@Header("Authorization") String authHeader,
                                                       @Query("include") String includeOptions,
                                                       @Query("page") int pageNumber,
                                                       @Query("per_page") int perPage);

    /**
     * Only the page number varies; this call does not set how many comments come per page.
     */
    @GET("/api/v2/tickets/{ticketId}/comments.json")
    ZendeskTask<TicketCommentsWrapper> getCommentsForTicket(@Header("Authorization") String authHeader, @Path("ticketId") long ticketId,
                                                            @Query("page") int pageNumber);

    /**
     * Shares its path with getAuditsForTicketByType; this variant sends no event filter.
     */
    @GET("/api/v2/tickets/{ticketId}/audits.json")
    ZendeskTask<TicketAuditWrapper> getAuditsForTicket(@Header("Authorization") String authHeader, @Path("ticketId") long ticketId,
                                                           @Query("page") int pageNumber,
                                                           @Query("include") String includeOptions);

    /**
     * The filter_events[] query carries one String, so each call can request a single event type;
     * passing null omits the filter.
     */
    @GET("/api/v2/tickets/{ticketId}/audits.json")
    ZendeskTask<TicketAuditWrapper> getAuditsForTicketByType(@Header("Authorization") String authHeader, @Path("ticketId") long ticketId,
                                                           @Query("page") int pageNumber,
                                                           @Query("filter_events[]") String audiType,
                                                           @Query("include") String includeOptions);

    /**
     * Takes only the header, so no paging or filtering is requested.
     */
    @GET("/api/v2/ticket_forms.json")
    ZendeskTask<TicketFormWrapper> getTicketForms(@Header("Authorization") String authHeader);

    /**
     * Like getTicketForms, this call sends only the header.
     */
    @GET("/api/v2/ticket_fields.json")
    ZendeskTask<TicketFieldWrapper> getTicketFields(@Header("Authorization") String authHeader);

    /**
     * Uses PUT on the same path that getTicket reads, sending the TicketRequest changes as the
     * body and include as a query.
     */
    @PUT("/api/v2/tickets/{id}.json")
    ZendeskTask<TicketWrapper> updateTicket(@Header("Authorization") String authHeader, @Path("id") long ticketId,
                                             @Query("include") String includeOptions,
                                             @Body TicketRequest ticket);


    /**
     *
     * @param authHeader The Authorization Header
     * @param ticketIds The ids of the tickets to be updated
     * @param ticket The changes to apply to the tickets
     * @return A jobStatus for checking the status of the job
     */
    @PUT("/api/v2/tickets/update_many.json")
    ZendeskTask<JobStatusWrapper> updateTickets(@Header("Authorization") String authHeader, @Query("ids") String ticketIds,
                                                @Body TicketRequest ticket);



    /**
     * The ticket being merged into is named in the path, and other merge details travel in the
     * MergeTicketRequest body; the reply is a job status, not the resulting ticket.
     */
    @POST("/api/v2/tickets/{targetTicketId}/merge.json")
    ZendeskTask<JobStatusWrapper> mergeTickets(@Header("Authorization") String authHeader, @Path("targetTicketId") long targetTicketId,
                                                @Body MergeTicketRequest mergeTicketRequest);

    /**
     * @param pageNumber The page number
     * @return A Paged set of tickets assigned to the user
     */
    @GET("/api/v2/users/{user_id}/tickets/assigned.json")
    ZendeskTask<PagedTicketsWrapper> getUserAssignedTickets(@Header("Authorization") String authHeader,
                                                            @Path("user_id") long userId,
                                                        @Query("include") String includeOptions,
                                                        @Query("page") int pageNumber,
                                                        @Query("per_page") int perPage, @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);


    /**
     * Takes the same arguments in the same order as getUserAssignedTickets (include, page,
     * per_page, sort_by, sort_order); only the path segment differs.
     */
    @GET("/api/v2/users/{user_id}/tickets/requested.json")
    ZendeskTask<PagedTicketsWrapper> getUserRequestedTickets(@Header("Authorization") String authHeader,
                                                             @Path("user_id") long userId,
                                                        @Query("include") String includeOptions,
                                                        @Query("page") int pageNumber,
                                                        @Query("per_page") int perPage, @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);


    /**
     * Positional arguments must keep that shared order; null sort strings are dropped from the
     * URL, but the int values never are.
     */
    @GET("/api/v2/users/{user_id}/tickets/ccd.json")
     ZendeskTask<PagedTicketsWrapper> getUserCcdTickets(@Header("Authorization") String authHeader,
                                                            @Path("user_id") long userId,
                                                        @Query("include") String includeOptions,
                                                        @Query("page") int pageNumber, @Query("per_page") int perPage, @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);


    /**
     * Lists followed tickets for userId, with the same paging and sorting arguments as the other
     * per-user lists.
     */
    @GET("/api/v2/users/{user_id}/tickets/followed.json")
     ZendeskTask<PagedTicketsWrapper> getUserFollowedTickets(@Header("Authorization") String authHeader,
                                                             @Path("user_id") long userId,
                                                        @Query("include") String includeOptions,
                                                        @Query("page") int pageNumber, @Query("per_page") int perPage, @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);


    /**
     * Marking a single ticket as spam returns the ticket; the bulk form below returns a job status
     * instead.
     */
    @PUT("/api/v2/tickets/{id}/mark_as_spam.json")
    ZendeskTask<TicketWrapper> markTicketAsSpam(@Header("Authorization") String authHeader,
                                                 @Path("id") long ticketId);

    /**
     * ids is one string joined in advance, as in the other bulk endpoints.
     */
    @PUT("/api/v2/tickets/mark_many_as_spam.json")
    ZendeskTask<JobStatusWrapper> markTicketsAsSpam(@Header("Authorization") String authHeader,
                                                     @Query("ids") String ticketIds);

    /**
     * Tag autocomplete is a POST that carries the SearchModel as the body rather than as a query
     * parameter.
     */
    @POST("/api/v2/autocomplete/tags.json")
    ZendeskTask<TagsWrapper> searchTags(@Header("Authorization") String authHeader, @Body SearchModel searchModel);

}
