package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.ticket.SuspendedTicket;

import rx.e_2;

public interface SuspendedTicketProvider {
    /**
     * Sort field and order are passed as raw strings.
     */
    e_2<PagedData<SuspendedTicket>> getSuspendedTickets(int page, int perPage, String sortBy, String sortOrder);

    e_2<SuspendedTicket> getSuspendedTicket(long id);

    e_2<SuspendedTicket> recoverSuspendedTicket(long id);

    /**
     * Bulk variants emit an untyped Object rather than a ticket.
     */
    e_2<Object> recoverMultipleSuspendedTickets(long[] ids);

    e_2<Object> deleteMultipleSuspendedTickets(long[] ids);

    e_2<Object> deleteSuspendedTicket(long id);
}
