/*
 * Suspended-ticket operations: a paged listing with sort field and order, fetch, recover or delete
 * of one ticket, and bulk recover or delete by id array.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.ticket.SuspendedTicket;

import rx.Observable;

public interface SuspendedTicketProvider {
    Observable<PagedData<SuspendedTicket>> getSuspendedTickets(int page, int perPage, String sortBy, String sortOrder);

    Observable<SuspendedTicket> getSuspendedTicket(long id);

    Observable<SuspendedTicket> recoverSuspendedTicket(long id);

    /**
     * The bulk calls emit an untyped Object rather than a model.
     */
    Observable<Object> recoverMultipleSuspendedTickets(long[] ids);

    Observable<Object> deleteMultipleSuspendedTickets(long[] ids);

    Observable<Object> deleteSuspendedTicket(long id);
}
