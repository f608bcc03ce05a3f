/*
 * Maps suspended-ticket operations onto Retrofit calls: fetching one ticket or a page of them, and
 * deleting or recovering them singly or in bulk. Calls for a single ticket put its id in the path
 * and return a SuspendedTicketWrapper. Bulk calls send the ids as one query string and return only
 * Retrofit's Response.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.internal.SuspendedTicketsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import retrofit2.Response;

public interface ApiSuspendedTicketService {

    @GET("/api/v2/suspended_tickets/{id}.json")
    ZendeskTask<SuspendedTicketWrapper> getSuspendedTicket(@Header("Authorization") String authHeader, @Path("id") long suspendedTicketId);

    /**
     * page and per_page are primitive ints, so they are always sent; a null sort_by or sort_order
     * is left out of the URL.
     */
    @GET("/api/v2/suspended_tickets.json")
    ZendeskTask<SuspendedTicketsWrapper> getSuspendedTickets(@Header("Authorization") String authHeader,
                                                             @Query("page") int pageNumber,
                                                             @Query("per_page") int perPage,
                                                             @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);

    @DELETE("/api/v2/suspended_tickets/{id}.json")
    ZendeskTask<SuspendedTicketWrapper> deleteSuspendedTicket(@Header("Authorization") String authHeader, @Path("id") long suspendedTicketId);

    @PUT("/api/v2/suspended_tickets/{id}/recover.json")
    ZendeskTask<SuspendedTicketWrapper> recoverSuspendedTicket(@Header("Authorization") String authHeader, @Path("id") long suspendedTicketId);

    /**
     * The caller must join all ids into the single ids value beforehand; Void means no body is
     * converted, so only the status and headers come back.
     */
    @PUT("/api/v2/suspended_tickets/recover_many.json")
    ZendeskTask<Response<Void>> recoverMultipleSuspendedTickets(@Header("Authorization") String authHeader, @Query("ids") String suspendedTicketIds);

    @DELETE("/api/v2/suspended_tickets/destroy_many.json")
    ZendeskTask<Response<Void>> deleteMultipleSuspendedTickets(@Header("Authorization") String authHeader, @Query("ids") String suspendedTicketIds);
}
