/*
 * Runs full-text search, problem-ticket search and incremental search through ApiSearchService,
 * using the provider's authentication token read when each method is called. The two paged
 * searches do not split results into items. Instead they wrap the whole SearchResultWrapper as the
 * single element of a PagedData, together with the requested page, the result count and the next
 * and previous flags. The problem-ticket search returns only the ticket list.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.model.search.Query;
import com.zendesk.api2.model.search.SearchResultType;
import com.zendesk.api2.model.search.filter.IncrementalFilter;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.SearchProvider;
import com.zendesk.api2.rx.service.api.ApiSearchService;
import com.zendesk.api2.util.Sideloads;

import java.util.Collections;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class DefaultSearchProvider extends BaseProvider implements SearchProvider {

    /**
     * Format for the ticket sideload. The placeholder receives the ticket detail includes, so a
     * value of a,b would yield tickets(a,b).
     */
    private static final String TICKET_SIDE_LOAD_FORMATTER = "tickets(%s)";

    /**
     * This field is package-private rather than private, and not final, so code in the same
     * package can read or reassign the service.
     */
    ApiSearchService service;

    public DefaultSearchProvider(ApiAdapter adapter) {
        this.service = adapter.create(ApiSearchService.class);
    }

    @Override
    public Observable<PagedData<SearchResultWrapper>> search(String query, final int page) {

        // Built on each call, though the value depends only on the constant include list and not
        // on the query.
        final String ticketSideLoad = String.format(TICKET_SIDE_LOAD_FORMATTER, Sideloads.TICKET_DETAIL_INCLUDE);

        return service.search(getAuthenticationToken(), query, page, true, ticketSideLoad).map
                (new Func1<SearchResultWrapper, PagedData<SearchResultWrapper>>() {
                    @Override
                    public PagedData<SearchResultWrapper> call(SearchResultWrapper searchResultWrapper) {
                        // The list always has exactly one element, the whole wrapper. The count
                        // comes from the wrapper, while the page is the one requested.
                        return new PagedData<SearchResultWrapper>(Collections.singletonList(searchResultWrapper), page,
                                searchResultWrapper.getCount(), searchResultWrapper
                                .hasNextPage(), searchResultWrapper.hasPreviousPage());
                    }
                });
    }

    @Override
    public Observable<List<Ticket>> searchForProblemTickets(String query) {
        return service.searchForProblemTickets(getAuthenticationToken(), query)
                .map(new Func1<TicketsWrapper, List<Ticket>>() {
                    @Override
                    public List<Ticket> call(TicketsWrapper ticketsWrapper) {
                        return ticketsWrapper.getTickets();
                    }
                });

    }

    @Override
    public Observable<PagedData<SearchResultWrapper>> incrementalSearch(int startTime, final int page,
                                                                        SearchResultType searchResultType,
                                                                        String searchTerm, IncrementalFilter
                                                                                incrementalFilter) {
        // Query combines the term and the filter into the single query string sent to the service.
        String query = new Query().withSearchTerm(searchTerm).withFilter(incrementalFilter).build();
        // startTime is passed through unchanged, and the result type is sent as the API value that
        // getApiVal returns.
        return service.incrementalSearch(getAuthenticationToken(), startTime, page, searchResultType.getApiVal(),
                query).map(new Func1<SearchResultWrapper, PagedData<SearchResultWrapper>>() {
            @Override
            public PagedData<SearchResultWrapper> call(SearchResultWrapper searchResultWrapper) {
                return new PagedData<SearchResultWrapper>(Collections.singletonList(searchResultWrapper), page,
                        searchResultWrapper.getCount(),
                        searchResultWrapper.hasNextPage(),
                        searchResultWrapper.hasPreviousPage());
            }
        });
    }
}
