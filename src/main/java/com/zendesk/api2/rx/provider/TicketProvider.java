/*
 * Ticket operations returning RxJava Observables. Single-ticket create, fetch, update,
 * spam-marking and delete emit a TicketWrapper. The multi-id update, spam-marking, merge and
 * delete emit a JobStatus, the same type JobStatusProvider returns. User ticket lists are paged
 * through PagedTicketsWrapper. Forms, fields, brands, macros and tag search are exposed here too.
 */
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

import rx.Observable;

public interface TicketProvider {
    /**
     * Emits Void, so the outcome carries no payload and shows only as completion or error.
     */
    Observable<Void> checkAccessToTicket(long id);

    Observable<TicketWrapper> createTicket(Ticket ticket);

    Observable<TicketWrapper> getTicketById(long id);

    Observable<TicketsWrapper> getTicketsById(long[] ids);

    Observable<TicketCommentsWrapper> getCommentsForTicket(long ticketId, int page);

    /**
     * Same inputs as getAuditsForTicket, plus an array of type names.
     */
    Observable<TicketAuditWrapper> getAuditsForTicketByType(long ticketId, int page, String[] types);

    Observable<TicketAuditWrapper> getAuditsForTicket(long ticketId, int page);

    Observable<TicketWrapper> updateTicket(Ticket ticket);

    /**
     * Pairs one Ticket with any number of ids. Because the ids are varargs, calling with zero ids
     * still compiles.
     */
    Observable<JobStatus> updateTickets(Ticket ticket, long... ids);

    Observable<JobStatus> markTicketsAsSpam(long... ids);

    Observable<TicketWrapper> markTicketAsSpam(long id);

    /**
     * The target id is passed separately from the request object, which holds the rest of the
     * merge input.
     */
    Observable<JobStatus> mergeTickets(long targetId, MergeTicketRequest requestObject);

    /**
     * Argument order is perPage then page, and sortOrder then sortBy. ViewsProvider and
     * SuspendedTicketProvider put page first and sortBy before sortOrder, so swapped ints or
     * Strings still compile.
     */
    Observable<PagedTicketsWrapper> getUserAssignedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    Observable<PagedTicketsWrapper> getUserFollowedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    Observable<PagedTicketsWrapper> getUserCcdTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    Observable<PagedTicketsWrapper> getUserRequestedTickets(long id, int perPage, int page, String sortOrder, String sortBy);

    Observable<PagedTicketsWrapper> getProblemTickets(int perPage, int page);

    Observable<TicketWrapper> deleteTicket(long id);

    Observable<JobStatus> deleteTickets(long... ids);

    /**
     * Takes no page argument, although it emits the same paged wrapper as the user lists.
     */
    Observable<PagedTicketsWrapper> getIncidentsForProblemTicket(long id);

    Observable<List<TicketForm>> getTicketForms();

    Observable<List<TicketField>> getTicketFields();

    Observable<List<Brand>> getBrands();

    /**
     * This overload takes only a macro id. The two-argument overload below takes the ticket id
     * first, so swapping two longs still compiles.
     */
    Observable<MacroResult> applyMacro(long macroId);

    Observable<PagedData<Macro>> getMacros(int page);

    Observable<TagsWrapper> searchTags(String searchTerm);

    /**
     * The ticket id comes before the macro id.
     */
    Observable<MacroResult> applyMacro(long ticketId, long macroId);
}
