/*
 * Gives ticket, macro and brand operations on top of three service interfaces created from the
 * same ApiAdapter. Each method adds the token from getAuthenticationToken, converts its arguments
 * into what the service expects, and returns the service's Observable. Arguments may be wrapped in
 * a TicketRequest, turned into an include list, or joined from an id array with
 * StringUtils.toCsvString. Many results are mapped out of their response wrappers, such as field,
 * form, brand and job status lists. Methods keep no state between calls, so they can be called in
 * any order.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.brand.Brand;
import com.zendesk.api2.model.internal.BrandsWrapper;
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
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.model.ticket.TicketField;
import com.zendesk.api2.model.ticket.TicketForm;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.TicketProvider;
import com.zendesk.api2.rx.service.api.ApiBrandService;
import com.zendesk.api2.rx.service.api.ApiMacroService;
import com.zendesk.api2.rx.service.api.ApiTicketService;
import com.zendesk.api2.util.Sideloads;
import com.zendesk.util.StringUtils;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class DefaultTicketProvider extends BaseProvider implements TicketProvider {

    private final ApiTicketService ticketService;
    private final ApiMacroService macroService;
    private final ApiBrandService brandService;

    /**
     * All three services come from the same adapter and are created once, here; each later call
     * only reuses them.
     */
    public DefaultTicketProvider(ApiAdapter apiAdapter) {
        this.ticketService = apiAdapter.create(ApiTicketService.class);
        this.macroService = apiAdapter.create(ApiMacroService.class);
        brandService = apiAdapter.create(ApiBrandService.class);
    }

    @Override
    public Observable<TicketWrapper> createTicket(Ticket ticket) {
    	// The service takes the ticket wrapped in a TicketRequest, not the bare Ticket, and the
    	// response is asked to include the detail sideloads.
    	TicketRequest ticketRequest = new TicketRequest(ticket);
        return ticketService.createTicket(getAuthenticationToken(), Sideloads.TICKET_DETAIL_INCLUDE, ticketRequest);
    }

    @Override
    public Observable<Void> checkAccessToTicket(long ticketId) {
        return ticketService.checkAccessToTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public Observable<TicketWrapper> getTicketById(long ticketId) {
        // Uses the same detail sideloads as createTicket and updateTicket, so all three return a
        // TicketWrapper with the same related data.
        return ticketService.getTicket(getAuthenticationToken(), ticketId, Sideloads.TICKET_DETAIL_INCLUDE);
    }

    @Override
    public Observable<TicketWrapper> markTicketAsSpam(long ticketId) {
        return ticketService.markTicketAsSpam(getAuthenticationToken(), ticketId);
    }

    @Override
    public Observable<TicketWrapper> deleteTicket(long ticketId) {
        return ticketService.deleteTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public Observable<TicketWrapper> updateTicket(Ticket ticket) {
    	// The target ticket is taken from ticket.getId(), so the passed ticket must already carry
    	// the id of the ticket to change. Its other fields travel in the wrapped request body.
    	TicketRequest ticketRequest = new TicketRequest(ticket);
        return ticketService.updateTicket(getAuthenticationToken(), ticket.getId(), Sideloads.TICKET_DETAIL_INCLUDE, ticketRequest);
    }

    @Override
    public Observable<TagsWrapper> searchTags(String query) {
        // The query is placed in the name field of a fresh SearchModel, which is sent as the
        // search payload.
        SearchModel searchModel = new SearchModel();
        searchModel.setName(query);
        return ticketService.searchTags(getAuthenticationToken(), searchModel);
    }

    @Override
    public Observable<List<TicketField>> getTicketFields() {
        return ticketService.getTicketFields(getAuthenticationToken())
                .map(new Func1<TicketFieldWrapper, List<TicketField>>() {
                    @Override
                    public List<TicketField> call(TicketFieldWrapper ticketFieldWrapper) {
                        return ticketFieldWrapper.getTicketFields();
                    }
                });
    }

    @Override
    public Observable<List<TicketForm>> getTicketForms() {
        return ticketService.getTicketForms(getAuthenticationToken())
                .map(new Func1<TicketFormWrapper, List<TicketForm>>() {
                    @Override
                    public List<TicketForm> call(TicketFormWrapper ticketFormWrapper) {
                        return ticketFormWrapper.getTicketForms();
                    }
                });
    }

    @Override
    public Observable<TicketAuditWrapper> getAuditsForTicket(long ticketId, int page) {
        // Audits come with users, groups and organizations sideloaded, joined into one include
        // string. getAuditsForTicketByType uses the same three.
        String[] includes = {"users", "groups", "organizations"};
        return ticketService.getAuditsForTicket(getAuthenticationToken(), ticketId, page, StringUtils.toCsvString(includes));
    }

    @Override
    public Observable<PagedData<Macro>> getMacros(final int page) {
        // page is final because the anonymous mapper reads it. The PagedData gets the page the
        // caller asked for, and takes the macros, total count and next or previous flags from the
        // response.
        return macroService.getMacroList(getAuthenticationToken(), page)
                .map(new Func1<MacroListResponse, PagedData<Macro>>() {
                    @Override
                    public PagedData<Macro> call(MacroListResponse macroListResponse) {
                        return new PagedData<Macro>(macroListResponse.getMacros(), page, macroListResponse.getCount(), macroListResponse.hasNextPage(), macroListResponse.hasPreviousPage());
                    }
                });
    }

    @Override
    public Observable<MacroResult> applyMacro(long ticketId, long macroId) {
        // Applies a macro in the context of an existing ticket. Only the MacroResult inside the
        // response is emitted.
        return macroService.applyMacro(getAuthenticationToken(), ticketId, macroId)
                .map(new Func1<MacroResultResponse, MacroResult>() {
                    @Override
                    public MacroResult call(MacroResultResponse macroResultResponse) {
                        return macroResultResponse.getResult();
                    }
                });
    }

    @Override
    public Observable<MacroResult> applyMacro(long macroId) {
        // Applies a macro without a ticket id. Like the ticket overload, it emits only the inner
        // MacroResult.
        return macroService.applyMacro(getAuthenticationToken(), macroId)
                .map(new Func1<MacroResultResponse, MacroResult>() {
                    @Override
                    public MacroResult call(MacroResultResponse macroResultResponse) {
                        return macroResultResponse.getResult();
                    }
                });
    }

    @Override
    public Observable<List<Brand>> getBrands() {
        // Brands are requested with the fixed "ticket_forms" argument, and only the brand list is
        // passed on.
        return brandService.getBrands(getAuthenticationToken(), "ticket_forms")
                .map(new Func1<BrandsWrapper, List<Brand>>() {
                    @Override
                    public List<Brand> call(BrandsWrapper brandsWrapper) {
                        return brandsWrapper.getBrands();
                    }
                });
    }

    @Override
    public Observable<PagedTicketsWrapper> getIncidentsForProblemTicket(long problemTicketId) {
        // The list sideloads are turned into a string with StringUtils.toCsvString here. In
        // getUserRequestedTickets and the other user lists, Sideloads.TICKET_LIST_INCLUDE is
        // passed to the service unconverted.
        return ticketService.getIncidentsForProblemTicket(getAuthenticationToken(),
                problemTicketId,
                StringUtils.toCsvString(Sideloads.TICKET_LIST_INCLUDE));
    }

    @Override
    public Observable<JobStatus> markTicketsAsSpam(long... ticketIds) {
        // The varargs ids, for example markTicketsAsSpam(4, 9), become one string for a single
        // bulk request. The result is the JobStatus of the job, not the changed tickets.
        String ticketIdsString = StringUtils.toCsvString(ticketIds);

        return ticketService.markTicketsAsSpam(getAuthenticationToken(), ticketIdsString)
                .map(new Func1<JobStatusWrapper, JobStatus>() {
                    @Override
                    public JobStatus call(JobStatusWrapper jobStatusWrapper) {
                        return jobStatusWrapper.getJobStatus();
                    }
                });
    }

    @Override
    public Observable<JobStatus> deleteTickets(long... ticketIds) {
        String ticketIdsString = StringUtils.toCsvString(ticketIds);

        // A bulk delete that, like the spam call, emits the JobStatus unwrapped from the response.
        return ticketService.deleteTickets(getAuthenticationToken(), ticketIdsString)
                .map(new Func1<JobStatusWrapper, JobStatus>() {
                    @Override
                    public JobStatus call(JobStatusWrapper jobStatusWrapper) {
                        return jobStatusWrapper.getJobStatus();
                    }
                });
    }

    @Override
    public Observable<JobStatus> updateTickets(Ticket ticket, long... ticketIds) {
        // One Ticket acts as the template of changes, applied to every id in ticketIds through a
        // single request. The emitted JobStatus tracks that job.
        TicketRequest ticketRequest = new TicketRequest(ticket);
        String ticketIdsString = StringUtils.toCsvString(ticketIds);

        return ticketService.updateTickets(getAuthenticationToken(), ticketIdsString, ticketRequest)
                .map(new Func1<JobStatusWrapper, JobStatus>() {
                    @Override
                    public JobStatus call(JobStatusWrapper jobStatusWrapper) {
                        return jobStatusWrapper.getJobStatus();
                    }
                });
    }

    @Override
    public Observable<JobStatus> mergeTickets(long ticketId, MergeTicketRequest request) {
        // The MergeTicketRequest is passed through unchanged, and ticketId selects the ticket for
        // the merge call. Only the JobStatus is emitted.
        return ticketService.mergeTickets(getAuthenticationToken(), ticketId, request)
                .map(new Func1<JobStatusWrapper, JobStatus>() {
                    @Override
                    public JobStatus call(JobStatusWrapper jobStatusWrapper) {
                        return jobStatusWrapper.getJobStatus();
                    }
                });
    }

    @Override
    public Observable<TicketCommentsWrapper> getCommentsForTicket(final long ticketId,
                                                           final int pageNumber) {
        // Comments sideload only users, unlike audits, which also include groups and
        // organizations.
        String includes = "users";
        return ticketService.getCommentsForTicket(getAuthenticationToken(), ticketId, pageNumber, includes);
    }

    @Override
    public Observable<TicketAuditWrapper> getAuditsForTicketByType(long ticketId, int page, String[] events) {
        String[] includes = {"users", "groups", "organizations"};

        // Both the event type filter and the includes are joined into strings before the call.
        // With events {"Change"}, only that type is requested.
        return ticketService.getAuditsForTicketByType(getAuthenticationToken(), ticketId,
                page, StringUtils.toCsvString(events), StringUtils.toCsvString(includes));
    }

    @Override
    public Observable<TicketsWrapper> getTicketsById(long[] ticketIds) {
        // The ids are joined into one string and the tickets are fetched with the detail
        // sideloads, not the list sideloads.
        String commaSeparatedIds = StringUtils.toCsvString(ticketIds);
        return ticketService.getTicketsById(getAuthenticationToken(), commaSeparatedIds, Sideloads.TICKET_DETAIL_INCLUDE);
    }

    @Override
    public Observable<PagedTicketsWrapper> getUserRequestedTickets(final long userId, final int page,
                                                            final int perPage, final String sortBy, final String sortOrder) {
        // Only a perPage of exactly 0 becomes 15. A value of 25 is sent as 25, and a negative
        // value is passed on unchanged. The three user lists below follow the same rule.
        final int delegatePerPage = (perPage == 0) ? 15 : perPage;
        return ticketService.getUserRequestedTickets(getAuthenticationToken(), userId,
                Sideloads.TICKET_LIST_INCLUDE, page, delegatePerPage, sortBy, sortOrder);
    }

    @Override
    public Observable<PagedTicketsWrapper> getUserAssignedTickets(final long userId, final int page,
                                                           final int perPage, final String sortBy, final String sortOrder) {
        final int delegatePerPage = (perPage == 0) ? 15 : perPage;
        return ticketService.getUserAssignedTickets(getAuthenticationToken(), userId,
                Sideloads.TICKET_LIST_INCLUDE, page, delegatePerPage, sortBy, sortOrder);
    }

    @Override
    public Observable<PagedTicketsWrapper> getUserCcdTickets(final long userId, final int page,
                                                           final int perPage, final String sortBy, final String sortOrder) {
        final int delegatePerPage = (perPage == 0) ? 15 : perPage;
        return ticketService.getUserCcdTickets(getAuthenticationToken(), userId,
                Sideloads.TICKET_LIST_INCLUDE, page, delegatePerPage, sortBy, sortOrder);
    }

    @Override
    public Observable<PagedTicketsWrapper> getUserFollowedTickets(final long userId, final int page,
                                                            final int perPage, final String sortBy, final String sortOrder) {
        final int delegatePerPage = (perPage == 0) ? 15 : perPage;
        return ticketService.getUserFollowedTickets(getAuthenticationToken(), userId,
                Sideloads.TICKET_LIST_INCLUDE, page, delegatePerPage, sortBy, sortOrder);
    }

    @Override
    public Observable<PagedTicketsWrapper> getProblemTickets(final int page, final int perPage) {
        // perPage is not defaulted here, so a 0 reaches the service as given.
        return ticketService.getProblemTickets(getAuthenticationToken(), Sideloads.TICKET_LIST_INCLUDE, page, perPage);
    }
}
