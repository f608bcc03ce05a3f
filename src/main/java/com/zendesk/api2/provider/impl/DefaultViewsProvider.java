/*
 * Implements the view, bookmark and recent-ticket operations by delegating to three Retrofit
 * service interfaces that the constructor builds once from the ApiAdapter. Simple pass-through
 * methods return the service's ZendeskTask directly and read the authentication token as soon as
 * they are called. Methods that reshape a response wrap an anonymous Task in ZendeskTask.from
 * instead. In those, the token is read, the request is executed with the outer task's
 * CancellationSignal, and the result is post-processed only when that task runs. Post-processing
 * either links sideloaded users to bookmarks or recent tickets by id, or passes ticket lists
 * through ViewTicketEnricher.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.converter.ViewTicketEnricher;
import com.zendesk.api2.model.internal.BookmarkRequest;
import com.zendesk.api2.model.internal.BookmarkWrapper;
import com.zendesk.api2.model.internal.BookmarksWrapper;
import com.zendesk.api2.model.internal.PagedTicketsWrapper;
import com.zendesk.api2.model.internal.PreviewTicketConfig;
import com.zendesk.api2.model.internal.RecentTicketsWrapper;
import com.zendesk.api2.model.internal.SortConfiguration;
import com.zendesk.api2.model.internal.TicketListWrapper;
import com.zendesk.api2.model.internal.ViewCountWrapper;
import com.zendesk.api2.model.internal.ViewsWrapper;
import com.zendesk.api2.model.ticket.Bookmark;
import com.zendesk.api2.model.ticket.RecentTicket;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.view.View;
import com.zendesk.api2.model.view.ViewCount;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.ViewsProvider;
import com.zendesk.api2.service.api.ApiBookmarksService;
import com.zendesk.api2.service.api.ApiRecentTicketsService;
import com.zendesk.api2.service.api.ApiViewService;
import com.zendesk.api2.shared.ViewTicketsGroupAndSorting;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;
import com.zendesk.api2.util.Sideloads;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultViewsProvider extends BaseProvider implements ViewsProvider {

    /**
     * Page size for active-view listings. It is also the fallback page size for ticket lists when
     * a caller passes a perPage of zero or less: perPage 0 or -5 becomes 15, while perPage 25
     * stays 25.
     */
    private final static int ACTIVE_VIEWS_PER_PAGE = 15;

    /**
     * Service proxies created once in the constructor and shared by the methods below; none is
     * reassigned afterwards.
     */
    private final ApiViewService viewService;
    private final ApiRecentTicketsService recentTicketsService;
    private final ApiBookmarksService bookmarkService;

    public DefaultViewsProvider(ApiAdapter apiAdapter) {
        this.viewService = apiAdapter.create(ApiViewService.class);
        this.recentTicketsService = apiAdapter.create(ApiRecentTicketsService.class);
        this.bookmarkService = apiAdapter.create(ApiBookmarksService.class);
    }

    @Override
    public ZendeskTask<Bookmark> bookmarkTicket(final Long ticketId) {
        // The request object is built and sent inside call, so the token and ticketId are used
        // only when the task runs; only the Bookmark inside the response wrapper is returned.
        return ZendeskTask.from(new Task<Bookmark>() {
            @Override
            public Bookmark call(CancellationSignal signal) throws Exception {
                BookmarkRequest bookmarkRequest = new BookmarkRequest(ticketId);

                return bookmarkService.bookmarkTicket(getAuthenticationToken(), bookmarkRequest).execute(signal).getBookmark();
            }
        });
    }

    @Override
    public ZendeskTask<ViewsWrapper> getActiveViews(int page) {
        // Not wrapped in a Task: the token is read when this method is called, and the service
        // task is returned unchanged with the fixed page size of 15.
        return viewService.getActiveViews(getAuthenticationToken(), page, ACTIVE_VIEWS_PER_PAGE);
    }

    @Override
    public ZendeskTask<List<Bookmark>> getBookmarkedTickets() {
        return ZendeskTask.from(new Task<List<Bookmark>>() {
            @Override
            public List<Bookmark> call(CancellationSignal signal) throws Exception {
                // Requests sideloaded users and SLA data with the bookmarks, so the users matched
                // below come from the same response.
                String include = StringUtils.toCsvString(new String[]{"users", "slas"});
                BookmarksWrapper bookmarksWrapper = bookmarkService.getBookmarkTickets(getAuthenticationToken(), include).execute(signal);
                // Links users by comparing each user's id with the ticket's assignee and requester
                // ids, scanning every user for every bookmark. Bookmarks without a ticket are
                // skipped, and one user can fill both roles. If two users share an id, the later
                // one wins. The bookmarks are changed in place, and the same list is returned.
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
    public ZendeskTask<TicketListWrapper> getExecutedGroupedTicketsForView(final Long viewId,
                                                                           final int page,
                                                                           final int perPage,
                                                                           final String groupBy,
                                                                           final String groupingOrder,
                                                                           final String[] includes) {

        return ZendeskTask.from(new Task<TicketListWrapper>() {
            @Override
            public TicketListWrapper call(CancellationSignal signal) throws Exception {
                // Falls back to 15 tickets per page when perPage is not positive.
                int localPerPage = perPage > 0 ? perPage : ACTIVE_VIEWS_PER_PAGE;

                // Derives the sort field and order used within each group from the grouping
                // choice; both are sent alongside groupBy and groupingOrder.
                SortConfiguration sortConfiguration = ViewTicketsGroupAndSorting.provideSortConfiguration(groupBy, groupingOrder);

                // Joins the caller's includes into one include parameter, whereas
                // getGroupedTicketsForView always sends Sideloads.TICKET_LIST_INCLUDE.
                TicketListWrapper ticketListWrapper = viewService.getExecutedGroupedAndSortedTicketsForView(
                        getAuthenticationToken(),
                        viewId,
                        page,
                        groupBy,
                        groupingOrder,
                        sortConfiguration.getSortByWithinGroupings(),
                        sortConfiguration.getSortOrderWithinGroupings(),
                        StringUtils.toCsvString(includes),
                        localPerPage
                ).execute(signal);

                // Runs after execute returns and changes the wrapper in place, so callers of this
                // task receive the enriched ticket summaries.
                ViewTicketEnricher.enrichTicketSummary(ticketListWrapper);

                return ticketListWrapper;
            }
        });
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getGroupedTicketsForView(Long viewId, int page,
                                                                     int perPage, String groupBy,
                                                                     String groupingOrder) {
        // Here the page size, sort configuration and token are computed as soon as the method is
        // called, and the service task is returned without enrichment.
        int localPerPage = perPage > 0 ? perPage : ACTIVE_VIEWS_PER_PAGE;

        SortConfiguration sortConfiguration = ViewTicketsGroupAndSorting.provideSortConfiguration(groupBy, groupingOrder);

        return viewService.getGroupedAndSortedTicketsForView(
                getAuthenticationToken(),
                viewId,
                page,
                groupBy,
                groupingOrder,
                sortConfiguration.getSortByWithinGroupings(),
                sortConfiguration.getSortOrderWithinGroupings(),
                Sideloads.TICKET_LIST_INCLUDE,
                localPerPage);
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getMyGroupsTickets(int page, int perPage) {
        return viewService.getMyGroupsTickets(getAuthenticationToken(), page);
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getMyTickets(int page, int perPage) {
        return viewService.getMyTickets(getAuthenticationToken(), page);
    }

    @Override
    public ZendeskTask<PagedTicketsWrapper> getPagedTicketsForView(Long viewId, int page, int perPage) {
        // Uses the same fallback of 15 when perPage is not positive, and always requests the fixed
        // ticket-list sideloads.
        int localPerPage = perPage > 0 ? perPage : ACTIVE_VIEWS_PER_PAGE;
        return viewService.getPagedTicketsForView(getAuthenticationToken(), viewId, page, Sideloads.TICKET_LIST_INCLUDE, localPerPage);
    }

    @Override
    public ZendeskTask<List<RecentTicket>> getRecentTickets() {
        // Built once per call to this method, outside the task, and captured by it; it asks for
        // the same users and SLA sideloads as the bookmarks listing.
        final String include = StringUtils.toCsvString(new String[]{"users", "slas"});

        return ZendeskTask.from(new Task<List<RecentTicket>>() {
            @Override
            public List<RecentTicket> call(CancellationSignal signal) throws Exception {
                RecentTicketsWrapper recentTicketsWrapper = recentTicketsService.getRecentTickets(getAuthenticationToken(), include).execute(signal);

                // Presized to the ticket count. Each Ticket becomes a new RecentTicket, in the
                // order the server returned them. Assignee and requester are set from sideloaded
                // users with a matching id, and stay unset when no user matches.
                List<RecentTicket> recentTickets = new ArrayList<>(recentTicketsWrapper.getTickets().size());
                for (Ticket ticket : recentTicketsWrapper.getTickets()) {
                    RecentTicket recentTicket = new RecentTicket(ticket);
                    for (User user : recentTicketsWrapper.getUsers()) {
                        if (user.getId().equals(ticket.getAssigneeId())) {
                            recentTicket.setAssignee(user);
                        }

                        if (user.getId().equals(ticket.getRequesterId())) {
                            recentTicket.setRequester(user);
                        }
                    }

                    recentTickets.add(recentTicket);
                }

                return recentTickets;
            }
        });
    }

    @Override
    public ZendeskTask<TicketListWrapper> getTicketsPreviewForView(final PreviewTicketConfig previewTicketConfig, final int page,
                                                                   final int perPage) {
        return ZendeskTask.from(new Task<TicketListWrapper>() {
            @Override
            public TicketListWrapper call(CancellationSignal signal) throws Exception {
                // Uses the same perPage fallback. previewTicketConfig is sent as given, and the
                // result is enriched like the executed grouped listing.
                final int localPerPage = perPage > 0 ? perPage : ACTIVE_VIEWS_PER_PAGE;
                TicketListWrapper ticketListWrapper = viewService.getTicketsPreviewForView(
                        getAuthenticationToken(),
                        previewTicketConfig,
                        page,
                        localPerPage
                ).execute(signal);

                ViewTicketEnricher.enrichTicketSummary(ticketListWrapper);

                return ticketListWrapper;
            }
        });
    }

    @Override
    public ZendeskTask<List<ViewCount>> getViewCounts(final String... viewIds) {
        return ZendeskTask.from(new Task<List<ViewCount>>() {
            @Override
            public List<ViewCount> call(CancellationSignal signal) throws Exception {
                // Joins all given view ids into one parameter, so a single request returns the
                // counts; only the list inside the wrapper is returned.
                return viewService.getViewCount(
                        getAuthenticationToken(),
                        StringUtils.toCsvString(viewIds)
                ).execute(signal).getViewCounts();
            }
        });
    }

    @Override
    public ZendeskTask<List<View>> getViewsCompact() {
        return ZendeskTask.from(new Task<List<View>>() {
            @Override
            public List<View> call(CancellationSignal cancellationSignal) throws Exception {
                return viewService.getViewsCompact(getAuthenticationToken()).execute(cancellationSignal).getViews();
            }
        });
    }

    @Override
    public ZendeskTask<Bookmark> unBookmarkTicket(final Long bookmarkId) {
        return ZendeskTask.from(new Task<Bookmark>() {
            @Override
            public Bookmark call(CancellationSignal signal) throws Exception {
                // bookmarkId is unboxed to long for the service, so a null id makes call throw
                // NullPointerException when the task runs, not when this method is called.
                return bookmarkService.unBookmarkTicket(getAuthenticationToken(), bookmarkId).execute(signal).getBookmark();
            }
        });
    }
}
