/*
 * Retrofit endpoints for most ticket operations: create, read, update, delete, merge, spam
 * marking, tag lookup, fields, forms, audits, comments and user-scoped ticket lists. Single-ticket
 * writes return a TicketWrapper, while merges and the writes keyed by an ids string return a
 * JobStatusWrapper. Every method takes the raw Authorization value as a header. The optional
 * include string is passed through unchanged and omitted by Retrofit when null.
 */
package com.zendesk.api2.rx.service.api;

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

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiTicketService {
    /**
     * The include value goes in the query string, and the new ticket's fields go in the JSON
     * TicketRequest body.
     */
    @POST("/api/v2/tickets.json")
    Observable<TicketWrapper> createTicket(
            @Header("Authorization") String authorization,
            @Query("include") String include,
            @Body TicketRequest request
    );

    /**
     * The path id names the target ticket, and the body names the tickets merged into it. The
     * reply is a job status rather than a ticket.
     */
    @POST("/api/v2/tickets/{targetTicketId}/merge.json")
    Observable<JobStatusWrapper> mergeTickets (
            @Header("Authorization") String authorization,
            @Path("targetTicketId") long targetTicketId,
            @Body MergeTicketRequest request
    );

    /**
     * This call uses the same TicketRequest body type as createTicket, but sends it with PUT to
     * the ticket's own path.
     */
    @PUT("/api/v2/tickets/{id}.json")
    Observable<TicketWrapper> updateTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id,
            @Query("include") String include,
            @Body TicketRequest request
    );

    /**
     * Deleting one ticket is typed to return a TicketWrapper, whereas deleteTickets returns a job
     * status.
     */
    @DELETE("/api/v2/tickets/{id}.json")
    Observable<TicketWrapper> deleteTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * The ids are one preformatted string, and the reply is a job status rather than the deleted
     * tickets.
     */
    @DELETE("/api/v2/tickets/destroy_many.json")
    Observable<JobStatusWrapper> deleteTickets(
            @Header("Authorization") String authorization,
            @Query("ids") String ids
    );

    /**
     * The four user-scoped lists share this exact parameter set and differ only in path. sortBy
     * and sortOrder are omitted when null, while page and perPage are ints and always sent.
     */
    @GET("/api/v2/users/{user_id}/tickets/assigned.json")
    Observable<PagedTicketsWrapper> getUserAssignedTickets(
            @Header("Authorization") String authorization,
            @Path("user_id") long id,
            @Query("include") String include,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder
    );

    @GET("/api/v2/users/{user_id}/tickets/requested.json")
    Observable<PagedTicketsWrapper> getUserRequestedTickets(
            @Header("Authorization") String authorization,
            @Path("user_id") long id,
            @Query("include") String include,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder
    );

    @GET("/api/v2/users/{user_id}/tickets/ccd.json")
    Observable<PagedTicketsWrapper> getUserCcdTickets(
            @Header("Authorization") String authorization,
            @Path("user_id") long id,
            @Query("include") String include,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder
    );

    @GET("/api/v2/users/{user_id}/tickets/followed.json")
    Observable<PagedTicketsWrapper> getUserFollowedTickets(
            @Header("Authorization") String authorization,
            @Path("user_id") long id,
            @Query("include") String include,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder
    );

    /**
     * This call returns PagedTicketsWrapper, yet it exposes no page parameters; only include can
     * be set.
     */
    @GET("/api/v2/tickets/{ticketId}/incidents.json")
    Observable<PagedTicketsWrapper> getIncidentsForProblemTicket(
            @Header("Authorization") String authorization,
            @Path("ticketId") long ticketId,
            @Query("include") String include
    );

    @GET("/api/v2/tickets/{id}.json")
    Observable<TicketWrapper> getTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id,
            @Query("include") String include
    );

    /**
     * One request carries a single TicketRequest body together with every id in the ids string.
     */
    @PUT("/api/v2/tickets/update_many.json")
    Observable<JobStatusWrapper> updateTickets(
            @Header("Authorization") String authorization,
            @Query("ids") String ids,
            @Body TicketRequest request
    );

    /**
     * This call uses POST with a SearchModel body, even though it only looks up tags.
     */
    @POST("/api/v2/autocomplete/tags.json")
    Observable<TagsWrapper> searchTags(
            @Header("Authorization") String authorization,
            @Body SearchModel searchModel
    );

    /**
     * The single-ticket form returns the ticket wrapper, while markTicketsAsSpam returns a job
     * status.
     */
    @PUT("/api/v2/tickets/{id}/mark_as_spam.json")
    Observable<TicketWrapper> markTicketAsSpam(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    @PUT("/api/v2/tickets/mark_many_as_spam.json")
    Observable<JobStatusWrapper> markTicketsAsSpam(
            @Header("Authorization") String authorization,
            @Query("ids") String ids
    );

    @GET("/api/v2/ticket_fields.json")
    Observable<TicketFieldWrapper> getTicketFields(
            @Header("Authorization") String authorization
    );

    @GET("/api/v2/ticket_forms.json")
    Observable<TicketFormWrapper> getTicketForms(
            @Header("Authorization") String authorization
    );

    /**
     * This method has no event filter; getAuditsForTicketByType adds one.
     */
    @GET("/api/v2/tickets/{ticketId}/audits.json")
    Observable<TicketAuditWrapper> getAuditsForTicket(
            @Header("Authorization") String authorization,
            @Path("ticketId") long ticketId,
            @Query("page") int page,
            @Query("include") String include
    );

    /**
     * This uses the same path as getAuditsForTicket, and only filter_events[] narrows the results.
     * With a null filterEvents, Retrofit drops that parameter and the two requests become
     * identical.
     */
    @GET("/api/v2/tickets/{ticketId}/audits.json")
    Observable<TicketAuditWrapper> getAuditsForTicketByType(
            @Header("Authorization") String authorization,
            @Path("ticketId") long ticketId,
            @Query("page") int page,
            @Query("filter_events[]") String filterEvents,
            @Query("include") String include
    );

    /**
     * This call is not paged: one request returns the tickets for all ids in the string.
     */
    @GET("/api/v2/tickets/show_many.json")
    Observable<TicketsWrapper> getTicketsById(
            @Header("Authorization") String authorization,
            @Query("ids") String ids,
            @Query("include") String include
    );

    /**
     * Retrofit requires Void for HEAD, so no body is read. Whether the Observable completes or
     * errors is the whole answer about access.
     */
    @HEAD("/api/v2/tickets/{id}.json")
    Observable<Void> checkAccessToTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    @GET("/api/v2/tickets/{ticketId}/comments.json")
    Observable<TicketCommentsWrapper> getCommentsForTicket(
            @Header("Authorization") String authorization,
            @Path("ticketId") long ticketId,
            @Query("page") int page,
            @Query("include") String include
    );

    /**
     * Unlike every other path here, this one has no leading slash. Retrofit therefore resolves it
     * relative to the base URL's path instead of the host root.
     */
    @GET("api/v2/problems.json")
    Observable<PagedTicketsWrapper> getProblemTickets(
            @Header("Authorization") String authorization,
            @Query("include") String include,
            @Query("page") int page,
            @Query("per_page") int perPage
    );
}
