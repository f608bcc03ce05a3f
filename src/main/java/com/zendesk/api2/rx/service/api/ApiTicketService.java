package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.JobStatusWrapper;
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

import e.c.a_2;
import e.c.b_2;
import e.c.f;
import e.c.g;
import e.c.i;
import e.c.o;
import e.c.p;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * Most ticket calls take an include string that picks sideloaded data and is passed unchanged.
 */
public interface ApiTicketService {
    @o(a = "/api/v2/tickets.json")
    e_2<TicketWrapper> createTicket(
            @i(a = "Authorization") String authorization,
            @t(a = "include") String include,
            @a_2 TicketRequest request
    );

    /**
     * The target id goes in the path; the tickets merged into it go in the body. The result is a
     * job status, so completion must be polled via ApiJobService.
     */
    @o(a = "/api/v2/tickets/{targetTicketId}/merge.json")
    e_2<JobStatusWrapper> mergeTickets (
            @i(a = "Authorization") String authorization,
            @s(a = "targetTicketId") long targetTicketId,
            @a_2 MergeTicketRequest request
    );

    /**
     * Updating one ticket returns the ticket. Updating many (update_many) returns a job status
     * instead.
     */
    @p(a = "/api/v2/tickets/{id}.json")
    e_2<TicketWrapper> updateTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id,
            @t(a = "include") String include,
            @a_2 TicketRequest request
    );

    @b_2(a = "/api/v2/tickets/{id}.json")
    e_2<TicketWrapper> deleteTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    /**
     * Bulk delete is asynchronous in effect: it yields a JobStatusWrapper, not tickets.
     */
    @b_2(a = "/api/v2/tickets/destroy_many.json")
    e_2<JobStatusWrapper> deleteTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids
    );

    /**
     * The four user ticket lists share one signature; only the path segment differs. page,
     * perPage, sortBy and sortOrder are passed as given.
     */
    @f(a = "/api/v2/users/{user_id}/tickets/assigned.json")
    e_2<PagedTicketsWrapper> getUserAssignedTickets(
            @i(a = "Authorization") String authorization,
            @s(a = "user_id") long id,
            @t(a = "include") String include,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder
    );

    @f(a = "/api/v2/users/{user_id}/tickets/requested.json")
    e_2<PagedTicketsWrapper> getUserRequestedTickets(
            @i(a = "Authorization") String authorization,
            @s(a = "user_id") long id,
            @t(a = "include") String include,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder
    );

    @f(a = "/api/v2/users/{user_id}/tickets/ccd.json")
    e_2<PagedTicketsWrapper> getUserCcdTickets(
            @i(a = "Authorization") String authorization,
            @s(a = "user_id") long id,
            @t(a = "include") String include,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder
    );

    @f(a = "/api/v2/users/{user_id}/tickets/followed.json")
    e_2<PagedTicketsWrapper> getUserFollowedTickets(
            @i(a = "Authorization") String authorization,
            @s(a = "user_id") long id,
            @t(a = "include") String include,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder
    );

    @f(a = "/api/v2/tickets/{ticketId}/incidents.json")
    e_2<PagedTicketsWrapper> getIncidentsForProblemTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "ticketId") long ticketId,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/tickets/{id}.json")
    e_2<TicketWrapper> getTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id,
            @t(a = "include") String include
    );

    /**
     * The same TicketRequest body is applied to every id in the ids string.
     */
    @p(a = "/api/v2/tickets/update_many.json")
    e_2<JobStatusWrapper> updateTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids,
            @a_2 TicketRequest request
    );

    @o(a = "/api/v2/autocomplete/tags.json")
    e_2<TagsWrapper> searchTags(
            @i(a = "Authorization") String authorization,
            @a_2 SearchModel searchModel
    );

    /**
     * Marking a single ticket as spam returns the ticket. The many variant below returns a job
     * status.
     */
    @p(a = "/api/v2/tickets/{id}/mark_as_spam.json")
    e_2<TicketWrapper> markTicketAsSpam(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    @p(a = "/api/v2/tickets/mark_many_as_spam.json")
    e_2<JobStatusWrapper> markTicketsAsSpam(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids
    );

    @f(a = "/api/v2/ticket_fields.json")
    e_2<TicketFieldWrapper> getTicketFields(
            @i(a = "Authorization") String authorization
    );

    @f(a = "/api/v2/ticket_forms.json")
    e_2<TicketFormWrapper> getTicketForms(
            @i(a = "Authorization") String authorization
    );

    @f(a = "/api/v2/tickets/{ticketId}/audits.json")
    e_2<TicketAuditWrapper> getAuditsForTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "ticketId") long ticketId,
            @t(a = "page") int page,
            @t(a = "include") String include
    );

    /**
     * Same path as getAuditsForTicket, plus a filter_events[] key carrying one caller-built
     * string.
     */
    @f(a = "/api/v2/tickets/{ticketId}/audits.json")
    e_2<TicketAuditWrapper> getAuditsForTicketByType(
            @i(a = "Authorization") String authorization,
            @s(a = "ticketId") long ticketId,
            @t(a = "page") int page,
            @t(a = "filter_events[]") String filterEvents,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/tickets/show_many.json")
    e_2<TicketsWrapper> getTicketsById(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids,
            @t(a = "include") String include
    );

    /**
     * Uses the ticket path with g and returns Void, so success or error alone signals access.
     */
    @g(a = "/api/v2/tickets/{id}.json")
    e_2<Void> checkAccessToTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    @f(a = "/api/v2/tickets/{ticketId}/comments.json")
    e_2<TicketCommentsWrapper> getCommentsForTicket(
            @i(a = "Authorization") String authorization,
            @s(a = "ticketId") long ticketId,
            @t(a = "page") int page,
            @t(a = "include") String include
    );

    /**
     * This path has no leading slash, unlike its siblings, so it resolves relative to the base
     * URL's path.
     */
    @f(a = "api/v2/problems.json")
    e_2<PagedTicketsWrapper> getProblemTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "include") String include,
            @t(a = "page") int page,
            @t(a = "per_page") int perPage
    );
}
