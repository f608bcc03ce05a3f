/*
 * Loads views, view ticket lists, counts and bookmarks through a view service and a bookmarks
 * service created from an ApiAdapter. Each call adds the token from getAuthenticationToken.
 * Several calls fill in a default page size of 15, and grouped listings derive their secondary
 * sort fields from ViewTicketsGroupAndSorting. Preview and executed-view results go through
 * ViewTicketEnricher.enrichTicketSummary before they are emitted. Bookmark results are filled in
 * with their assignee and requester from the sideloaded users.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.converter.ViewTicketEnricher;
import com.zendesk.api2.model.internal.BookmarkRequest;
import com.zendesk.api2.model.internal.BookmarkWrapper;
import com.zendesk.api2.model.internal.BookmarksWrapper;
import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.SortConfiguration;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewCountWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;
import com.zendesk.api2.model.ticket.Bookmark;
import com.zendesk.api2.model.ticket.RecentTicket;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.view.View;
import com.zendesk.api2.model.view.ViewCount;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.ViewsProvider;
import com.zendesk.api2.rx.service.api.ApiBookmarksService;
import com.zendesk.api2.rx.service.api.ApiViewService;
import com.zendesk.api2.shared.ViewTicketsGroupAndSorting;
import com.zendesk.api2.util.Sideloads;
import com.zendesk.util.StringUtils;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class DefaultViewsProvider extends BaseProvider implements ViewsProvider {

    /**
     * Computed once per class, so every bookmarks request sends the same users and slas include
     * string.
     */
    private static final String BOOKMARKS_INCLUDE = StringUtils.toCsvString("users", "slas");
    /**
     * Page size used for active views and for the getPagedTicketsForView overload that takes no
     * perPage.
     */
    private static final int ACTIVE_VIEWS_PER_PAGE = 15;

    private final ApiViewService viewService;
    private final ApiBookmarksService bookmarksService;

    public DefaultViewsProvider(ApiAdapter apiAdapter) {
        this.viewService = apiAdapter.create(ApiViewService.class);
        this.bookmarksService = apiAdapter.create(ApiBookmarksService.class);
    }

    @Override
    public Observable<List<View>> getViewsCompact() {
        return viewService.getViewsCompact(getAuthenticationToken())
                .map(new Func1<ViewsWrapper, List<View>>() {
                    @Override
                    public List<View> call(ViewsWrapper viewsWrapper) {
                        return viewsWrapper.getViews();
                    }
                });
    }

    @Override
    public Observable<ViewsWrapper> getActiveViews(int page) {
        // Only the page varies; the page size is fixed at ACTIVE_VIEWS_PER_PAGE.
        return viewService.getActiveViews(getAuthenticationToken(), page, ACTIVE_VIEWS_PER_PAGE);
    }

    @Override
    public Observable<TicketListWrapper> getTicketsPreviewForView(PreviewTicketConfig config, int startIndex, int itemCount) {
        // Any itemCount of 0 or below becomes 15, so a request for -1 items asks for 15.
        // startIndex is not checked.
        itemCount = (itemCount <= 0) ? 15 : itemCount;
        return viewService.getTicketsPreviewForView(getAuthenticationToken(), config, startIndex, itemCount)
                .map(new Func1<TicketListWrapper, TicketListWrapper>() {
                    @Override
                    public TicketListWrapper call(TicketListWrapper ticketListWrapper) {
                        // The wrapper is enriched in place and the same instance is emitted.
                        ViewTicketEnricher.enrichTicketSummary(ticketListWrapper);
                        return ticketListWrapper;
                    }
                });
    }

    @Override
    public Observable<PagedTicketsWrapper> getPagedTicketsForView(Long ticketViewId, int page) {
        return viewService.getPagedTicketsForView(getAuthenticationToken(), ticketViewId, page,
                Sideloads.TICKET_LIST_INCLUDE, ACTIVE_VIEWS_PER_PAGE);
    }

    @Override
    public Observable<PagedTicketsWrapper> getPagedTicketsForView(Long ticketViewId, int page, int perPage) {
        // Unlike the overload above, perPage is passed through unchecked, so 0 or a negative value
        // reaches the service.
        return viewService.getPagedTicketsForView(getAuthenticationToken(), ticketViewId, page,
                Sideloads.TICKET_LIST_INCLUDE, perPage);
    }

    @Override
    public Observable<PagedTicketsWrapper> getGroupedTicketsForView(Long viewId, int page, int pageSize,
                                                             String sortByParameter, String sortOrderParameter) {
        // Here a pageSize of 0 or below falls back to 15, where the user ticket lists default only
        // an exact 0.
        int realPageSize = pageSize > 0 ? pageSize : 15;
        // The sort configuration gives the ordering within each grouping, while the raw sortBy and
        // sortOrder are also sent for the outer ordering.
        SortConfiguration sortConfiguration = ViewTicketsGroupAndSorting.provideSortConfiguration(sortByParameter, sortOrderParameter);

        return viewService.getGroupedTicketsForView(
                getAuthenticationToken(),
                viewId,
                page,
                sortByParameter,
                sortOrderParameter,
                sortConfiguration.getSortByWithinGroupings(),
                sortConfiguration.getSortOrderWithinGroupings(),
                Sideloads.TICKET_LIST_INCLUDE,
                realPageSize);
    }

    @Override
    public Observable<PagedTicketsWrapper> getMyTickets(int pageNumber) {
        return viewService.getMyTickets(getAuthenticationToken(), pageNumber);
    }

    @Override
    public Observable<PagedTicketsWrapper> getMyGroupsTickets(int pageNumber) {
        return viewService.getMyGroupsTickets(getAuthenticationToken(), pageNumber);
    }

    @Override
    public Observable<List<ViewCount>> getViewCounts(String[] viewIds) {
        // The view ids are joined into one string so all counts come back in a single request.
        // Only the count list is emitted.
        return viewService.getViewCount(getAuthenticationToken(), StringUtils.toCsvString(viewIds))
                .map(new Func1<ViewCountWrapper, List<ViewCount>>() {
                    @Override
                    public List<ViewCount> call(ViewCountWrapper viewCountWrapper) {
                        return viewCountWrapper.getViewCounts();
                    }
                });
    }

    @Override
    public Observable<List<Bookmark>> getBookmarkedTickets() {
        return bookmarksService.getBookmarkTickets(getAuthenticationToken(), BOOKMARKS_INCLUDE)
                .map(new Func1<BookmarksWrapper, List<Bookmark>>() {
                    @Override
                    public List<Bookmark> call(BookmarksWrapper bookmarksWrapper) {
                        // Each bookmark is checked against every sideloaded user, so the work
                        // grows with bookmarks times users. When several users match, the last
                        // match wins. One user can end up as both assignee and requester.
                        // Bookmarks with no ticket are skipped, and the list is changed in place
                        // before it is returned.
                        for (Bookmark bookmark : bookmarksWrapper.getBookmarks()) {
                            for (User user : bookmarksWrapper.getUsers()) {
                                if (bookmark.getTicket() != null && user.getId().equals(bookmark.getTicket().getAssigneeId())) {
                                    bookmark.setAssignee(user);
                                }

                                if (bookmark.getTicket() != null && user.getId().equals(bookmark.getTicket().getRequesterId())) {
                                    bookmark.setRequester(user);
                                }
                            }
                        }
                        return bookmarksWrapper.getBookmarks();
                    }
                });
    }

    @Override
    public Observable<Bookmark> bookmarkTicket(Long ticketId) {
        // The ticket id is sent in a BookmarkRequest body, and only the created Bookmark is
        // emitted.
        return bookmarksService.bookmarkTicket(getAuthenticationToken(), new BookmarkRequest(ticketId))
                .map(new Func1<BookmarkWrapper, Bookmark>() {
                    @Override
                    public Bookmark call(BookmarkWrapper bookmarkWrapper) {
                        return bookmarkWrapper.getBookmark();
                    }
                });
    }

    @Override
    public Observable<Object> unBookmarkTicket(Long ticketId) {
        // The service result is passed on as an untyped Object without mapping.
        return bookmarksService.unBookmarkTicket(getAuthenticationToken(), ticketId);
    }

    @Override
    public Observable<TicketListWrapper> getExecutedGroupedTicketsForView(Long viewId, int page, int perPage, String sortBy, String sortOrder, String[] exportFields) {
        // Uses the same page size fallback and sort derivation as getGroupedTicketsForView. The
        // exportFields list is joined into one string so that only those columns are requested.
        int realPageSize = perPage > 0 ? perPage : 15;
        SortConfiguration sortConfiguration = ViewTicketsGroupAndSorting.provideSortConfiguration(sortBy, sortOrder);

        return viewService.getExecutedGroupedAndSortedTicketsForView(getAuthenticationToken(),
                viewId,
                page,
                sortBy,
                sortOrder,
                sortConfiguration.getSortByWithinGroupings(),
                sortConfiguration.getSortOrderWithinGroupings(),
                StringUtils.toCsvString(exportFields),
                realPageSize
        ).map(new Func1<TicketListWrapper, TicketListWrapper>() {
            @Override
            public TicketListWrapper call(TicketListWrapper ticketListWrapper) {
                ViewTicketEnricher.enrichTicketSummary(ticketListWrapper);
                return ticketListWrapper;
            }
        });
    }

    @Override
    public Observable<List<RecentTicket>> getRecentTickets() {
        return null;
    }
}
