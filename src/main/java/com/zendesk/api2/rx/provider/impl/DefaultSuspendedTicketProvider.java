/*
 * Lists, reads, recovers and deletes suspended tickets through ApiSuspendedTicketService, always
 * sending the provider's authentication token read when the method is called. Single-ticket reads
 * and recovery unwrap the SuspendedTicket from its wrapper, and the list call builds a PagedData.
 * The delete and bulk calls return the service's Observable<Object> untouched. Bulk operations
 * take an array of ids and send them as one value.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.internal.SuspendedTicketsWrapper;
import com.zendesk.api2.model.ticket.SuspendedTicket;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.SuspendedTicketProvider;
import com.zendesk.api2.rx.service.api.ApiSuspendedTicketService;
import com.zendesk.util.StringUtils;

import rx.functions.Func1;
import rx.Observable;

public class DefaultSuspendedTicketProvider extends BaseProvider implements SuspendedTicketProvider {

    private ApiSuspendedTicketService service;

    public DefaultSuspendedTicketProvider(ApiAdapter adapter) {
        service = adapter.create(ApiSuspendedTicketService.class);
    }

    @Override
    public Observable<PagedData<SuspendedTicket>> getSuspendedTickets(final int page, int perPage, String sortBy,
                                                                      String sortOrder) {
        // page is final so the mapper can copy it into PagedData. perPage, sortBy and sortOrder
        // are only forwarded, with no check here.
        return service.getSuspendedTickets(getAuthenticationToken(), page, perPage, sortBy, sortOrder)
                .map(new Func1<SuspendedTicketsWrapper, PagedData<SuspendedTicket>>() {
                    @Override
                    public PagedData<SuspendedTicket> call(SuspendedTicketsWrapper suspendedTicketsWrapper) {
                        // Uses the PagedData form that takes a count, so callers get the wrapper's
                        // count plus the next and previous flags.
                        return new PagedData<SuspendedTicket>(suspendedTicketsWrapper.getSuspendedTickets(), page,
                                suspendedTicketsWrapper.getCount(),
                                suspendedTicketsWrapper.hasNextPage(),
                                suspendedTicketsWrapper.hasPreviousPage());
                    }
                });
    }

    @Override
    public Observable<SuspendedTicket> getSuspendedTicket(long ticketId) {
        return service.getSuspendedTicket(getAuthenticationToken(), ticketId)
                .map(new Func1<SuspendedTicketWrapper, SuspendedTicket>() {
                    @Override
                    public SuspendedTicket call(SuspendedTicketWrapper suspendedTicketWrapper) {
                        return suspendedTicketWrapper.getSuspendedTicket();
                    }
                });
    }

    @Override
    public Observable<SuspendedTicket> recoverSuspendedTicket(long ticketId) {
        // Recovery answers with the same wrapper type as a single read, so the recovered ticket is
        // unwrapped the same way.
        return service.recoverSuspendedTicket(getAuthenticationToken(), ticketId).map(new Func1<SuspendedTicketWrapper, SuspendedTicket>() {
            @Override
            public SuspendedTicket call(SuspendedTicketWrapper suspendedTicketWrapper) {
                return suspendedTicketWrapper.getSuspendedTicket();
            }
        });
    }

    @Override
    public Observable<Object> deleteSuspendedTicket(long ticketId) {
        return service.deleteSuspendedTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public Observable<Object> deleteMultipleSuspendedTickets(long[] ticketIds) {
        // All the ids go in a single request, joined by StringUtils.toCsvString; for ids 3, 8 and
        // 15 that is one call, not three.
        return service.deleteMultipleSuspendedTickets(getAuthenticationToken(), StringUtils.toCsvString(ticketIds));
    }

    @Override
    public Observable<Object> recoverMultipleSuspendedTickets(long[] ticketIds) {
        return service.recoverMultipleSuspendedTickets(getAuthenticationToken(), StringUtils.toCsvString(ticketIds));
    }
}
