/*
 * Declares paging, fetching, recovering and deleting of suspended tickets, singly or in bulk, each
 * as a ZendeskTask. The bulk calls take an id array and yield only a bodiless Response, so callers
 * learn the outcome from its status alone. Deleting one ticket yields a wrapper rather than the
 * ticket.
 */
package com.zendesk.api2.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.ticket.SuspendedTicket;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public interface SuspendedTicketProvider {
    ZendeskTask<PagedData<SuspendedTicket>> getSuspendedTickets(int page,
                                                                int perPage,
                                                                String sort,
                                                                String sortDirection);

    ZendeskTask<SuspendedTicket> getSuspendedTicket(long id);

    ZendeskTask<SuspendedTicket> recoverSuspendedTicket(long id);

    ZendeskTask<SuspendedTicketWrapper> deleteSuspendedTicket(long id);

    ZendeskTask<Response<Void>> recoverMultipleSuspendedTickets(long[] ids);

    ZendeskTask<Response<Void>> deleteMultipleSuspendedTickets(long[] ids);
}
