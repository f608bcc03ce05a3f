/*
 * Exposes ticket, macro and brand operations by forwarding each to one of three service interfaces
 * created from a single ApiAdapter, always passing the authentication token from BaseProvider
 * first. Methods that need no post-processing return the service's task directly, so the token and
 * any CSV or request object are built when the method is called. Methods that must unwrap a
 * response wrapper (job status, brand list, custom statuses, macro page, macro result) wrap the
 * service call in a new ZendeskTask. Its body builds arguments, runs the inner call with the outer
 * cancellation signal and extracts the payload only when that task runs. List endpoints pass
 * shared side-load constants from Sideloads, so ticket lists and ticket details request the same
 * related data everywhere.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.brand.Brand;
import com.zendesk.api2.model.internal.BrandsWrapper;
import com.zendesk.api2.model.internal.CustomTicketStatusesWrapper;
import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.MacroListResponse;
import com.zendesk.api2.model.internal.MacroResultResponse;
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
import com.zendesk.api2.model.job.JobStatus;
import com.zendesk.api2.model.macros.Macro;
import com.zendesk.api2.model.macros.MacroResult;
import com.zendesk.api2.model.ticket.CustomTicketStatus;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.TicketProvider;
import com.zendesk.api2.service.api.ApiBrandService;
import com.zendesk.api2.service.api.ApiMacroService;
import com.zendesk.api2.service.api.ApiTicketService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;
import com.zendesk.api2.util.Sideloads;
import com.zendesk.util.StringUtils;

import java.util.List;

public class DefaultTicketProvider extends BaseProvider implements TicketProvider {

    /**
     * All three services come from the same ApiAdapter in the constructor and are final, so every
     * request of this provider shares that adapter's setup.
     */
    private final ApiTicketService ticketService;
    private final ApiMacroService macroService;
    private final ApiBrandService brandService;

    public DefaultTicketProvider(ApiAdapter apiAdapter) {
        ticketService = apiAdapter.create(ApiTicketService.class);
        macroService = apiAdapter.create(ApiMacroService.class);
        brandService = apiAdapter.create(ApiBrandService.class);
    }

    @Override
    public ZendeskTask<Void> checkAccessToTicket(long ticketId) {
        return ticketService.checkAccessToTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public ZendeskTask<TicketWrapper> createTicket(Ticket ticket) {
        // The Ticket is wrapped in a TicketRequest before sending; createTicket and updateTicket
        // both send this wrapper rather than the bare Ticket.
        TicketRequest ticketRequest = new TicketRequest(ticket);

        return ticketService.createTicket(getAuthenticationToken(), ticketRequest);
    }

    @Override
    public ZendeskTask<TicketWrapper> deleteTicket(long ticketId) {
        return ticketService.deleteTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public ZendeskTask<JobStatus> deleteTickets(final long... ticketIds) {
        return ZendeskTask.from(new Task<JobStatus>() {
            @Override
            public JobStatus call(CancellationSignal cancellationSignal) throws Exception {
                // The CSV is built inside the task body, so it reflects the contents of the
                // ticketIds array when the task runs, not when deleteTickets was called.
                String ticketIdsCsv = StringUtils.toCsvString(ticketIds);
                JobStatusWrapper job = ticketService
                        .deleteTickets(
                                getAuthenticationToken(),
                                ticketIdsCsv).execute(cancellationSignal);
                // Bulk deletion is reported as a JobStatus unwrapped from its wrapper rather than
                // as deleted tickets.
                return job.getJobStatus();
            }
        });
    }

    @Override
    public ZendeskTask<TicketAuditWrapper> getAuditsForTicket(long ticketId, int perPage) {
        // Audits always request users, groups and organizations, passed to the service as one
        // string built by toCsvString.
        String includes = StringUtils.toCsvString(new String[]{"users", "groups", "organizations"});
        return ticketService.getAuditsForTicket(
                getAuthenticationToken(),
                ticketId,
                perPage,
                includes
        );
    }

    @Override
    public ZendeskTask<TicketAuditWrapper> getAuditsForTicketByType(long ticketId, int perPage, String[] types) {
        String includes = StringUtils.toCsvString(new String[]{"users", "groups", "organizations"});
        // The requested event types are joined the same way as the includes, so several types go
        // in one query argument, for example {"Create", "Change"} becomes one string.
        String eventType = StringUtils.toCsvString(types);
        return ticketService.getAuditsForTicketByType(
                getAuthenticationToken(),
                ticketId,
                perPage,
                eventType,
                includes
        );
    }

    @Override
    public ZendeskTask<List<Brand>> getBrands() {
        return ZendeskTask.from(new Task<List<Brand>>() {
            @Override
            public List<Brand> call(CancellationSignal cancellationSignal) throws Exception {
                // The literal "ticket_forms" is sent as the second argument, and only the brand
                // list is kept from the response wrapper.
                BrandsWrapper brands = brandService
                        .getBrands(getAuthenticationToken(), "ticket_forms")
                        .execute(cancellationSignal);
                return brands.getBrands();
            }
        });
    }

    @Override
    public ZendeskTask<TicketCommentsWrapper> getCommentsForTicket(final long ticketId, int perPage) {
        return ticketService.getCommentsForTicket(
                getAuthenticationToken(),
                ticketId,
                perPage);
    }

    @Override
    public ZendeskTask<List<CustomTicketStatus>> getCustomTicketStatuses() {
        // Written as a lambda instead of an anonymous Task, but it behaves like the other wrapped
        // methods: fetch the wrapper with the outer signal, then return its status list.
        return ZendeskTask.from((CancellationSignal cancellationSignal) -> {
            CustomTicketStatusesWrapper customTicketStatuses = ticketService
                    .getCustomTicketStatuses(getAuthenticationToken())
                    .execute(cancellationSignal);
            return customTicketStatuses.getCustomTicketStatuses();
        });
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getIncidentsForProblemTicket(final long problemTicketId) {
        // Incidents use the list side-load set, matching problem tickets and the per-user ticket
        // lists.
        return ticketService.getIncidentsForProblemTicket(getAuthenticationToken(), problemTicketId, Sideloads.TICKET_LIST_INCLUDE);
    }

    @Override
    public ZendeskTask<PagedData<Macro>> getMacros(final int page) {
        return ZendeskTask.from(new Task<PagedData<Macro>>() {
            @Override
            public PagedData<Macro> call(CancellationSignal cancellationSignal) throws Exception {
                MacroListResponse macroList = macroService
                        .getMacroList(getAuthenticationToken(), page)
                        .execute(cancellationSignal);
                // As with suspended tickets, the page in PagedData is the requested page, while
                // macros, count and paging flags come from the response.
                return new PagedData<Macro>(
                    macroList.getMacros(),
                    page,
                    macroList.getCount(),
                    macroList.hasNextPage(),
                    macroList.hasPreviousPage()
                );
            }
        });
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getProblemTickets(final int page, final int perPage) {
        // The includes argument precedes page and perPage here, an order that must match the
        // service signature.
        return ticketService.getProblemTickets(getAuthenticationToken(), Sideloads.TICKET_LIST_INCLUDE, page, perPage);
    }

    @Override
    public ZendeskTask<TicketWrapper> getTicketById(long ticketId) {
        // Single-ticket fetches use the detail side-load set, the same one used by getTicketsById
        // and updateTicket.
        return ticketService.getTicket(getAuthenticationToken(), ticketId, Sideloads.TICKET_DETAIL_INCLUDE);
    }

    @Override
    public ZendeskTask<TicketFieldWrapper> getTicketFields() {
        return ticketService.getTicketFields(getAuthenticationToken());
    }

    @Override
    public ZendeskTask<TicketFormWrapper> getTicketForms() {
        return ticketService.getTicketForms(getAuthenticationToken());
    }

    @Override
    public ZendeskTask<TicketsWrapper> getTicketsById(long[] ticketIds) {
        // The id array is joined into one string, so all tickets are fetched in one request with
        // detail side-loads.
        return ticketService.getTicketsById(
                getAuthenticationToken(),
                StringUtils.toCsvString(ticketIds),
                Sideloads.TICKET_DETAIL_INCLUDE
        );
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getUserAssignedTickets(long userId, final int page, final int perPage, final String sortBy, final String sortOrder) {
        // a page size of 0 falls back to 15
        int _perPage = perPage == 0 ? 15 : perPage;
        return ticketService.getUserAssignedTickets(
                getAuthenticationToken(),
                userId,
                Sideloads.TICKET_LIST_INCLUDE,
                page,
                _perPage,
                sortBy,
                sortOrder
        );
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getUserCcdTickets(long userId, final int page, final int perPage, final String sortBy, final String sortOrder) {
        // Only exactly 0 is replaced by 15; negative or other values are passed through unchanged,
        // so perPage 0 sends 15 and perPage 30 sends 30.
        int _perPage = perPage == 0 ? 15 : perPage;
        return ticketService.getUserCcdTickets(
                getAuthenticationToken(),
                userId,
                Sideloads.TICKET_LIST_INCLUDE,
                page,
                _perPage,
                sortBy,
                sortOrder
        );
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getUserFollowedTickets(long userId, final int page, final int perPage, final String sortBy, final String sortOrder) {
        // Same perPage rule as the other per-user lists: only 0 is replaced by 15.
        int _perPage = perPage == 0 ? 15 : perPage;
        return ticketService.getUserFollowedTickets(
                getAuthenticationToken(),
                userId,
                Sideloads.TICKET_LIST_INCLUDE,
                page,
                _perPage,
                sortBy,
                sortOrder
        );
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getUserRequestedTickets(long userId, final int page, final int perPage, final String sortBy, final String sortOrder) {
        // Same perPage rule: a perPage of 0 becomes 15, any other value is sent as given.
        int _perPage = perPage == 0 ? 15 : perPage;
        return ticketService.getUserRequestedTickets(
                getAuthenticationToken(),
                userId,
                Sideloads.TICKET_LIST_INCLUDE,
                page,
                _perPage,
                sortBy,
                sortOrder
        );
    }

    @Override
    public ZendeskTask<TicketWrapper> markTicketAsSpam(long ticketId) {
        // Marking a single ticket as spam returns the ticket wrapper, while the bulk variant below
        // returns a JobStatus.
        return ticketService.markTicketAsSpam(getAuthenticationToken(), ticketId);
    }

    @Override
    public ZendeskTask<JobStatus> markTicketsAsSpam(final long... ticketIds) {
        return ZendeskTask.from(new Task<JobStatus>() {
            @Override
            public JobStatus call(CancellationSignal cancellationSignal) throws Exception {
                // As in deleteTickets, the CSV is built when the task runs and all ids go in a
                // single request.
                String ticketIdsCsv = StringUtils.toCsvString(ticketIds);
                JobStatusWrapper job = ticketService
                        .markTicketsAsSpam(
                                getAuthenticationToken(),
                                ticketIdsCsv).execute(cancellationSignal);
                return job.getJobStatus();
            }
        });
    }

    @Override
    public ZendeskTask<JobStatus> mergeTickets(final long targetTicketId, final MergeTicketRequest mergeRequest) {
        return ZendeskTask.from(new Task<JobStatus>() {
            @Override
            public JobStatus call(CancellationSignal cancellationSignal) throws Exception {
                // The target ticket id and the MergeTicketRequest are sent together, and only the
                // resulting JobStatus is returned.
                JobStatusWrapper job = ticketService
                        .mergeTickets(
                                getAuthenticationToken(),
                                targetTicketId,
                                mergeRequest)
                        .execute(cancellationSignal);
                return job.getJobStatus();
            }
        });
    }

    @Override
    public ZendeskTask<MacroResult> applyMacro(final long ticketId, final long macroId) {
        return ZendeskTask.from(new Task<MacroResult>() {
            @Override
            public MacroResult call(CancellationSignal cancellationSignal) throws Exception {
                // This overload passes both ticket and macro ids; the result is unwrapped from
                // MacroResultResponse.
                MacroResultResponse response = macroService.applyMacro(
                        getAuthenticationToken(),
                        ticketId,
                        macroId).execute(cancellationSignal);
                return response.getResult();
            }
        });
    }

    @Override
    public ZendeskTask<MacroResult> applyMacro(final long macroId) {
        return ZendeskTask.from(new Task<MacroResult>() {
            @Override
            public MacroResult call(CancellationSignal cancellationSignal) throws Exception {
                // Differs from the overload above only in leaving the ticket id out of the service
                // call.
                MacroResultResponse response = macroService.applyMacro(
                        getAuthenticationToken(),
                        macroId).execute(cancellationSignal);
                return response.getResult();
            }
        });
    }

    @Override
    public ZendeskTask<TagsWrapper> searchTags(String name) {
        // The name is placed in a new SearchModel, so the service receives that object rather than
        // the raw string.
        SearchModel searchModel = new SearchModel();
        searchModel.setName(name);

        return ticketService.searchTags(getAuthenticationToken(), searchModel);
    }

    @Override
    public ZendeskTask<TicketWrapper> updateTicket(Ticket ticket) {
        TicketRequest ticketRequest = new TicketRequest(ticket);
        // The ticket's own id picks which ticket is updated, so the Ticket must be non-null and
        // carry the id of an existing ticket; the response uses detail side-loads.
        return ticketService.updateTicket(
                getAuthenticationToken(),
                ticket.getId(),
                Sideloads.TICKET_DETAIL_INCLUDE,
                ticketRequest);
    }

    @Override
    public ZendeskTask<JobStatus> updateTickets(final Ticket ticket, final long... ticketIds) {
        return ZendeskTask.from(new Task<JobStatus>() {

            @Override
            public JobStatus call(CancellationSignal cancellationSignal) throws Exception {
                // The TicketRequest is built from the same Ticket for all listed ids and only when
                // the task runs, so changes made to the Ticket before then are included in the
                // bulk update.
                final TicketRequest ticketRequest = new TicketRequest(ticket);
                final String ticketIdsCsv = StringUtils.toCsvString(ticketIds);
                JobStatusWrapper job = ticketService.updateTickets(
                        getAuthenticationToken(),
                        ticketIdsCsv,
                        ticketRequest).execute(cancellationSignal);
                return job.getJobStatus();
            }
        });
    }
}
