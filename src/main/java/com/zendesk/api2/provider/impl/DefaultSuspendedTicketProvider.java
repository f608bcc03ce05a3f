/*
 * Exposes suspended-ticket operations by forwarding each request, with the authentication token
 * from BaseProvider, to one service interface obtained from the ApiAdapter at construction. Bulk
 * delete, bulk recover and single delete hand back the service's own task unchanged, so the token
 * is read as soon as the method is called. Single fetch, list and single recover instead wrap the
 * service call in a new ZendeskTask. That task's body reads the token and runs the inner call only
 * when the task itself runs, then unwraps the response wrapper into the model the caller asked
 * for.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SuspendedTicketWrapper;
import com.zendesk.api2.model.internal.SuspendedTicketsWrapper;
import com.zendesk.api2.model.ticket.SuspendedTicket;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.SuspendedTicketProvider;
import com.zendesk.api2.service.api.ApiSuspendedTicketService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;
import com.zendesk.util.StringUtils;

import retrofit2.Response;

public class DefaultSuspendedTicketProvider extends BaseProvider implements SuspendedTicketProvider {

    /**
     * Set once in the constructor and used by every operation below; no method replaces it.
     */
    private ApiSuspendedTicketService suspendedTicketService;

    public DefaultSuspendedTicketProvider(ApiAdapter apiAdapter) {
        this.suspendedTicketService = apiAdapter.create(ApiSuspendedTicketService.class);
    }

    @Override
    public ZendeskTask<Response<Void>> deleteMultipleSuspendedTickets(long[] suspendedTicketIds) {
        // The whole id array is joined by StringUtils.toCsvString into one string argument, so all
        // ids travel in a single request, and the Void-bodied Response carries only status and
        // headers back to the caller.
        return this.suspendedTicketService.deleteMultipleSuspendedTickets(
                getAuthenticationToken(),
                StringUtils.toCsvString(suspendedTicketIds));
    }

    @Override
    public ZendeskTask<SuspendedTicketWrapper> deleteSuspendedTicket(long suspendedTicketId) {
        return this.suspendedTicketService.deleteSuspendedTicket(
                getAuthenticationToken(),
                suspendedTicketId);
    }

    @Override
    public ZendeskTask<SuspendedTicket> getSuspendedTicket(final long suspendedTicketId) {
        return ZendeskTask.from(new Task<SuspendedTicket>() {
            @Override
            public SuspendedTicket call(CancellationSignal cancellationSignal) throws Exception {
                // execute receives the cancellation signal handed to this outer task and returns
                // the wrapper directly, which is then unwrapped to the single SuspendedTicket.
                SuspendedTicketWrapper suspendedTicketObj = suspendedTicketService.getSuspendedTicket(
                        getAuthenticationToken(),
                        suspendedTicketId).execute(cancellationSignal);
                return suspendedTicketObj.getSuspendedTicket();
            }
        });
    }

    @Override
    public ZendeskTask<PagedData<SuspendedTicket>> getSuspendedTickets(final int page, final int perPage, final String sortBy, final String sortOrder) {
        return ZendeskTask.from(new Task<PagedData<SuspendedTicket>>() {
            @Override
            public PagedData<SuspendedTicket> call(CancellationSignal cancellationSignal) throws Exception {
                SuspendedTicketsWrapper suspendedTicketsObj = suspendedTicketService.getSuspendedTickets(
                        getAuthenticationToken(),
                        page,
                        perPage,
                        sortBy,
                        sortOrder).execute(cancellationSignal);
                // The page number stored in PagedData is the requested one echoed back, not read
                // from the response; only the ticket list, total count and next/previous flags
                // come from the wrapper. For example, asking for page 3 yields a PagedData that
                // reports page 3.
                return new PagedData<SuspendedTicket>(
                        suspendedTicketsObj.getSuspendedTickets(),
                        page,
                        suspendedTicketsObj.getCount(),
                        suspendedTicketsObj.hasNextPage(),
                        suspendedTicketsObj.hasPreviousPage()
                );
            }
        });
    }

    @Override
    public ZendeskTask<Response<Void>> recoverMultipleSuspendedTickets(long[] suspendedTicketIds) {
        // Joins ids the same way as the bulk delete and likewise returns the raw Response, so
        // success is judged from its status rather than a body.
        return this.suspendedTicketService.recoverMultipleSuspendedTickets(
                getAuthenticationToken(),
                StringUtils.toCsvString(suspendedTicketIds));
    }


    @Override
    public ZendeskTask<SuspendedTicket> recoverSuspendedTicket(final long suspendedTicketId) {
        return ZendeskTask.from(new Task<SuspendedTicket>() {
            @Override
            public SuspendedTicket call(CancellationSignal cancellationSignal) throws Exception {
                // Unlike the bulk recover, the single recover unwraps the response, so the caller
                // gets the recovered SuspendedTicket itself.
                SuspendedTicketWrapper suspendedTicketWrapper = suspendedTicketService.recoverSuspendedTicket(
                        getAuthenticationToken(),
                        suspendedTicketId).execute(cancellationSignal);
                return suspendedTicketWrapper.getSuspendedTicket();
            }
        });
    }
}
