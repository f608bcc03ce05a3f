package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.internal.SuspendedTicketsWrapper;

import e.c.b_2;
import e.c.f;
import e.c.i;
import e.c.p;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * Sort values are free strings passed through; they are not checked here.
 */
public interface ApiSuspendedTicketService {
    @f(a = "/api/v2/suspended_tickets.json")
    e_2<SuspendedTicketsWrapper> getSuspendedTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder
    );

    @f(a = "/api/v2/suspended_tickets/{id}.json")
    e_2<SuspendedTicketWrapper> getSuspendedTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    @p(a = "/api/v2/suspended_tickets/{id}/recover.json")
    e_2<SuspendedTicketWrapper> recoverSuspendedTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    /**
     * ids is one caller-built string, the same as in the other _many endpoints.
     */
    @p(a = "/api/v2/suspended_tickets/recover_many.json")
    e_2<Object> recoverMultipleSuspendedTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids
    );

    /**
     * Bulk delete returns an untyped Object, so the response body is not parsed into a model.
     */
    @b_2(a = "/api/v2/suspended_tickets/destroy_many.json")
    e_2<Object> deleteMultipleSuspendedTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids
    );

    @b_2(a = "/api/v2/suspended_tickets/{id}.json")
    e_2<Object> deleteSuspendedTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );
}
