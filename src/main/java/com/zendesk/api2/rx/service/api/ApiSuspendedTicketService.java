/*
 * Retrofit endpoints for listing, reading, recovering and deleting suspended tickets, singly or in
 * bulk. Listing is paged and sorted by keys the caller chooses. The bulk calls take their ids as
 * one preformatted string. The bulk calls and the single delete return an untyped Object, so
 * callers rely only on success or error.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.internal.SuspendedTicketsWrapper;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiSuspendedTicketService {
    /**
     * Retrofit drops sortBy and sortOrder when they are null, while page and per_page are always
     * sent.
     */
    @GET("/api/v2/suspended_tickets.json")
    Observable<SuspendedTicketsWrapper> getSuspendedTickets(
            @Header("Authorization") String authorization,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("sort_by") String sortBy,
            @Query("sort_order") String sortOrder
    );

    @GET("/api/v2/suspended_tickets/{id}.json")
    Observable<SuspendedTicketWrapper> getSuspendedTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * Recovering one ticket returns its wrapper, whereas recovering many returns an untyped body.
     */
    @PUT("/api/v2/suspended_tickets/{id}/recover.json")
    Observable<SuspendedTicketWrapper> recoverSuspendedTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    @PUT("/api/v2/suspended_tickets/recover_many.json")
    Observable<Object> recoverMultipleSuspendedTickets(
            @Header("Authorization") String authorization,
            @Query("ids") String ids
    );

    /**
     * The ids travel in the query string, and nothing is sent as a body.
     */
    @DELETE("/api/v2/suspended_tickets/destroy_many.json")
    Observable<Object> deleteMultipleSuspendedTickets(
            @Header("Authorization") String authorization,
            @Query("ids") String ids
    );

    @DELETE("/api/v2/suspended_tickets/{id}.json")
    Observable<Object> deleteSuspendedTicket(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );
}
