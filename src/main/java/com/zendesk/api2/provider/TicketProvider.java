/*
 * Declares the ticket operations: reading tickets singly, by id list or as per-user pages, writing
 * and bulk-updating them, and reading the audits, comments, tags, macros, forms, fields, statuses
 * and brands around them. Each returns a ZendeskTask, so nothing runs until the task does. The
 * bulk writes yield a JobStatus rather than the changed tickets. The per-user and problem-ticket
 * queries take both a page size and a page number, while audits, comments and macros take only a
 * page size.
 */
package com.zendesk.api2.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.brand.Brand;
import com.zendesk.api2.model.internal.MergeTicketRequest;
import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.TagsWrapper;
import com.zendesk.api2.model.internal.TicketAuditWrapper;
import com.zendesk.api2.model.internal.TicketCommentsWrapper;
import com.zendesk.api2.model.internal.TicketFieldWrapper;
import com.zendesk.api2.model.internal.TicketFormWrapper;
import com.zendesk.api2.model.internal.TicketWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.model.job.JobStatus;
import com.zendesk.api2.model.macros.Macro;
import com.zendesk.api2.model.macros.MacroResult;
import com.zendesk.api2.model.ticket.CustomTicketStatus;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.task.ZendeskTask;

import java.util.List;

public interface TicketProvider {
    ZendeskTask<TicketsWrapper> getTicketsById(long[] ticketIds);

    ZendeskTask<TicketWrapper> getTicketById(long ticketId);

    /**
     * The four per-user queries share one shape: user id, page size, page number, then the sort
     * field and sort direction as strings.
     */
    ZendeskTask<PagedTicketsWrapper> getUserRequestedTickets(long userId, int perPage, int pageNumber,
                                                             String sort, String sortDirection);

    ZendeskTask<PagedTicketsWrapper> getUserAssignedTickets(long userId, int perPage, int pageNumber,
                                                            String sort, String sortDirection);

    ZendeskTask<PagedTicketsWrapper> getUserCcdTickets(long userId, int perPage, int pageNumber,
                                                       String sort, String sortDirection);

    ZendeskTask<PagedTicketsWrapper> getUserFollowedTickets(long userId, int perPage, int pageNumber,
                                                            String sort, String sortDirection);

    ZendeskTask<List<Brand>> getBrands();

    ZendeskTask<TicketWrapper> createTicket(Ticket ticket);

    ZendeskTask<TicketWrapper> updateTicket(Ticket ticket);

    /**
     * The ticket carries the changes to apply to every listed id. As varargs, the ids may be
     * passed inline or as a long[].
     */
    ZendeskTask<JobStatus> updateTickets(Ticket ticket, long... ids);

    ZendeskTask<TagsWrapper> searchTags(String tagNamePart);

    ZendeskTask<TicketAuditWrapper> getAuditsForTicket(long ticketId, int perPage);

    ZendeskTask<TicketAuditWrapper> getAuditsForTicketByType(long ticketId, int perPage,
                                                             String[] includes);

    ZendeskTask<TicketCommentsWrapper> getCommentsForTicket(long ticketId, int perPage);

    ZendeskTask<List<CustomTicketStatus>> getCustomTicketStatuses();

    ZendeskTask<TicketWrapper> markTicketAsSpam(long ticketId);

    /**
     * Two overloads: this one takes only the macro id, and the next also takes a ticket id. Both
     * yield a MacroResult.
     */
    ZendeskTask<MacroResult> applyMacro(long macroId);

    ZendeskTask<MacroResult> applyMacro(long ticketId, long macroId);

    /**
     * Varargs, so a call with no ids also compiles.
     */
    ZendeskTask<JobStatus> markTicketsAsSpam(long... ticketIds);

    ZendeskTask<JobStatus> mergeTickets(long targetTicketId, MergeTicketRequest ticketRequest);

    ZendeskTask<TicketWrapper> deleteTicket(long ticketId);

    ZendeskTask<JobStatus> deleteTickets(long... ticketIds);

    ZendeskTask<PagedTicketsWrapper> getProblemTickets(int perPage, int pageNumber);

    ZendeskTask<PagedData<Macro>> getMacros(int perPage);

    /**
     * Yields no value, so whether the task succeeds is the only answer.
     */
    ZendeskTask<Void> checkAccessToTicket(long ticketId);

    ZendeskTask<PagedTicketsWrapper> getIncidentsForProblemTicket(long problemTicketId);

    ZendeskTask<TicketFormWrapper> getTicketForms();

    ZendeskTask<TicketFieldWrapper> getTicketFields();

}
