package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.brand.Brand;
import com.zendesk.api2.model.internal.MergeTicketRequest;
import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.TagsWrapper;
import com.zendesk.api2.model.internal.TicketAuditWrapper;
import com.zendesk.api2.model.internal.TicketCommentsWrapper;
import com.zendesk.api2.model.internal.TicketWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.model.job.JobStatus;
import com.zendesk.api2.model.macros.Macro;
import com.zendesk.api2.model.macros.MacroResult;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.model.ticket.TicketField;
import com.zendesk.api2.model.ticket.TicketForm;

import java.util.List;

import rx.e_2;

/**
 * Each method returns a deferred stream; the request runs on subscribe.
 */
public interface TicketProvider {
    /**
     * Emits no value, so callers watch completion or the error.
     */
    e_2<Void> checkAccessToTicket(long id);

    e_2<TicketWrapper> createTicket(Ticket ticket);

    e_2<TicketWrapper> getTicketById(long id);

    e_2<TicketsWrapper> getTicketsById(long[] ids);

    e_2<TicketCommentsWrapper> getCommentsForTicket(long ticketId, int page);

    /**
     * Filters audits by the given types within the requested page.
     */
    e_2<TicketAuditWrapper> getAuditsForTicketByType(long ticketId, int page, String[] types);

    e_2<TicketAuditWrapper> getAuditsForTicket(long ticketId, int page);

    e_2<TicketWrapper> updateTicket(Ticket ticket);

    /**
     * Applies one ticket's fields to every id listed, as a bulk job; callers poll the returned
     * JobStatus.
     */
    e_2<JobStatus> updateTickets(Ticket ticket, long... ids);

    /**
     * Plural form returns a job status, while the singular form returns the ticket.
     */
    e_2<JobStatus> markTicketsAsSpam(long... ids);

    e_2<TicketWrapper> markTicketAsSpam(long id);

    /**
     * The merge runs as a job; the result reflects the job, not the merged ticket.
     */
    e_2<JobStatus> mergeTickets(long targetId, MergeTicketRequest requestObject);

    /**
     * Parameter order is perPage before page, the reverse of ViewsProvider methods.
     */
    e_2<PagedTicketsWrapper> getUserAssignedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    e_2<PagedTicketsWrapper> getUserFollowedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    e_2<PagedTicketsWrapper> getUserCcdTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    e_2<PagedTicketsWrapper> getUserRequestedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    e_2<PagedTicketsWrapper> getProblemTickets(int perPage, int page);

    e_2<TicketWrapper> deleteTicket(long id);

    /**
     * Bulk delete returns a job status, unlike the single-id delete.
     */
    e_2<JobStatus> deleteTickets(long... ids);

    e_2<PagedTicketsWrapper> getIncidentsForProblemTicket(long id);

    e_2<List<TicketForm>> getTicketForms();

    e_2<List<TicketField>> getTicketFields();

    e_2<List<Brand>> getBrands();

    /**
     * Overload without a ticket id, separate from the two-argument form below.
     */
    e_2<MacroResult> applyMacro(long macroId);

    e_2<PagedData<Macro>> getMacros(int page);

    e_2<TagsWrapper> searchTags(String searchTerm);

    /**
     * Same name as the one-argument form; swapping the two longs compiles silently.
     */
    e_2<MacroResult> applyMacro(long ticketId, long macroId);
}
