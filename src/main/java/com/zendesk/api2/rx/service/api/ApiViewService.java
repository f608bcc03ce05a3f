package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewCountWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;

import e.c.a_2;
import e.c.f;
import e.c.i;
import e.c.o;
import e.c.s;
import e.c.t;

import rx.e_2;

public interface ApiViewService {

    @f(a = "/api/v2/views/compact.json")
    e_2<ViewsWrapper> getViewsCompact(@i(a = "Authorization") String basicAuthString);

    @f(a = "/api/v2/views/active.json")
    e_2<ViewsWrapper> getActiveViews(@i(a = "Authorization") String basicAuthString, @t(a = "page") int page, @t(a = "per_page") int ticketsPerPage);

    @f(a = "/api/v2/views/{viewId}/execute.json")
    e_2<TicketListWrapper> getExecutedGroupedAndSortedTicketsForView(
            @i(a = "Authorization") String basicAuthString,
            @s(a = "viewId") long viewId,
            @t(a = "page") int page,
            @t(a = "group_by") String groupBy,
            @t(a = "group_order") String groupOrder,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder,
            @t(a = "include") String joinOnFields,
            @t(a = "per_page") int ticketsPerPage
    );

    @f(a = "/api/v2/views/{viewId}/tickets.json")
    e_2<PagedTicketsWrapper> getPagedTicketsForView(@i(a = "Authorization") String basicAuthString,
                                                       @s(a = "viewId") long viewId,
                                                       @t(a = "page") int page,
                                                       @t(a = "include") String joinOnFields,
                                                       @t(a = "per_page") int ticketsPerPage);

    @f(a = "/api/v2/views/my/tickets.json")
    e_2<PagedTicketsWrapper> getMyTickets(@i(a = "Authorization") String basicAuthString,
                                             @t(a = "page") int page);

    @f(a = "/api/v2/views/my_groups/tickets.json")
    e_2<PagedTicketsWrapper> getMyGroupsTickets(@i(a = "Authorization") String basicAuthString,
                                             @t(a = "page") int page);

    @f(a = "/api/v2/views/{viewId}/tickets.json")
    e_2<PagedTicketsWrapper> getGroupedTicketsForView(
            @i(a = "Authorization") String basicAuthString,
            @s(a = "viewId") long viewId,
            @t(a = "page") int page, @t(a = "group_by") String groupBy,
            @t(a = "group_order") String groupOrder,
            @t(a = "sort_by") String sortBy,
            @t(a = "sort_order") String sortOrder,
            @t(a = "include") String joinOnFields,
            @t(a = "per_page") int ticketsPerPage);

    @f(a = "/api/v2/views/{viewId}/tickets/{ticketId}.json")
    e_2<TicketListWrapper> checkIfTicketMemberOfView(
            @i(a = "Authorization") String basicAuthString,
            @s(a = "viewId") long viewId,
            @s(a = "ticketId") long ticketId);

    @f(a = "/api/v2/views/count_many.json?active=true")
    e_2<ViewCountWrapper> getViewCount(@i(a = "Authorization") String basicAuthString, @t(a = "ids") String viewId);

    @o(a = "/api/v2/views/preview.json?_include_archive=true")
    e_2<TicketListWrapper> getTicketsPreviewForView(@i(a = "Authorization") String basicAuthString,
                                                 @a_2 PreviewTicketConfig config,
                                                 @t(a = "page") int page,
                                                 @t(a = "per_page") int ticketsPerPage);
}
