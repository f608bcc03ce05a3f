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

import rx.e_2;

public interface ViewsProvider {
    /**
     * Argument order is page, perPage, sortBy, sortOrder; mixing up the two strings compiles
     * silently.
     */
    e_2<PagedTicketsWrapper> getGroupedTicketsForView(Long viewId, int page, int perPage, String sortBy, String sortOrder);

    /**
     * Same paging and sort order as above, plus the columns to return.
     */
    e_2<TicketListWrapper> getExecutedGroupedTicketsForView(Long viewId, int page, int perPage, String sortBy, String sortOrder, String[] columns);

    e_2<List<View>> getViewsCompact();

    e_2<ViewsWrapper> getActiveViews(int page);

    /**
     * Ids are passed as strings, while other view methods take a boxed Long.
     */
    e_2<List<ViewCount>> getViewCounts(String... viewIds);

    /**
     * Previews tickets from a config object rather than a saved view id.
     */
    e_2<TicketListWrapper> getTicketsPreviewForView(PreviewTicketConfig previewTicketConfig, int page, int perPage);

    /**
     * Overload without perPage; the three-argument form below sets the page size.
     */
    e_2<PagedTicketsWrapper> getPagedTicketsForView(Long viewId, int page);

    e_2<PagedTicketsWrapper> getPagedTicketsForView(Long viewId, int page, int perPage);

    e_2<List<RecentTicket>> getRecentTickets();

    e_2<PagedTicketsWrapper> getMyGroupsTickets(int page);

    e_2<PagedTicketsWrapper> getMyTickets(int page);

    /**
     * Emits an untyped Object, while bookmarkTicket emits the Bookmark.
     */
    e_2<Object> unBookmarkTicket(Long id);

    e_2<Bookmark> bookmarkTicket(Long id);

    e_2<List<Bookmark>> getBookmarkedTickets();
}
