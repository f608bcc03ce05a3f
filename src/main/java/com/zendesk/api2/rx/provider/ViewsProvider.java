/*
 * View and ticket-list queries returning Observables: tickets for a view, either paged or executed
 * with chosen columns, the compact and active view lists, counts and previews, recent, group and
 * own tickets, and bookmarking. Page-taking calls put page before perPage, and sortBy precedes
 * sortOrder.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;
import com.zendesk.api2.model.ticket.Bookmark;
import com.zendesk.api2.model.ticket.RecentTicket;
import com.zendesk.api2.model.view.View;
import com.zendesk.api2.model.view.ViewCount;

import java.util.List;

import rx.Observable;

public interface ViewsProvider {
    Observable<PagedTicketsWrapper> getGroupedTicketsForView(Long viewId, int page, int perPage, String sortBy, String sortOrder);

    /**
     * Adds a columns array and emits TicketListWrapper instead of PagedTicketsWrapper.
     */
    Observable<TicketListWrapper> getExecutedGroupedTicketsForView(Long viewId, int page, int perPage, String sortBy, String sortOrder, String[] columns);

    Observable<List<View>> getViewsCompact();

    Observable<ViewsWrapper> getActiveViews(int page);

    /**
     * Takes view ids as Strings, while the other view calls take a Long.
     */
    Observable<List<ViewCount>> getViewCounts(String... viewIds);

    Observable<TicketListWrapper> getTicketsPreviewForView(PreviewTicketConfig previewTicketConfig, int page, int perPage);

    /**
     * This overload omits perPage, leaving the page size to the implementation.
     */
    Observable<PagedTicketsWrapper> getPagedTicketsForView(Long viewId, int page);

    Observable<PagedTicketsWrapper> getPagedTicketsForView(Long viewId, int page, int perPage);

    Observable<List<RecentTicket>> getRecentTickets();

    Observable<PagedTicketsWrapper> getMyGroupsTickets(int page);

    Observable<PagedTicketsWrapper> getMyTickets(int page);

    /**
     * Unbookmarking emits an untyped Object, whereas bookmarkTicket emits the Bookmark.
     */
    Observable<Object> unBookmarkTicket(Long id);

    Observable<Bookmark> bookmarkTicket(Long id);

    Observable<List<Bookmark>> getBookmarkedTickets();
}
