/*
 * Runs searches through an ApiSearchService created once from the adapter. Each method defers a
 * blocking call into a ZendeskTask, reads the current authentication token from BaseProvider only
 * when that task runs, and sends it with the query. The two paged searches return the single
 * SearchResultWrapper as a one-element list inside PagedData, copying the total count and the next
 * and previous flags from it. The problem-ticket search returns the wrapper's ticket list.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;
import com.zendesk.api2.model.search.Query;
import com.zendesk.api2.model.search.SearchResultType;
import com.zendesk.api2.model.search.filter.IncrementalFilter;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.SearchProvider;
import com.zendesk.api2.service.api.ApiSearchService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;
import com.zendesk.api2.util.Sideloads;

import java.util.Collections;
import java.util.List;

public class DefaultSearchProvider extends BaseProvider implements SearchProvider {

    /**
     * Format for the sideload parameter: %s receives Sideloads.TICKET_DETAIL_INCLUDE, so an
     * include list X becomes tickets(X).
     */
    private static final String TICKET_SIDE_LOAD_FORMATTER = "tickets(%s)";

    private final ApiSearchService service;

    public DefaultSearchProvider(ApiAdapter adapter) {
        service = adapter.create(ApiSearchService.class);
    }

    @Override
    public ZendeskTask<PagedData<SearchResultWrapper>> search(final String query, final int pageNumber) {
        return ZendeskTask.from(new Task<PagedData<SearchResultWrapper>>() {
            @Override
            public PagedData<SearchResultWrapper> call(CancellationSignal cancellationSignal) throws Exception {
                String sideloads = String.format(TICKET_SIDE_LOAD_FORMATTER, Sideloads.TICKET_DETAIL_INCLUDE);
                // The token is fetched here, at run time, so if the token changes after the task
                // is created, the newer one is sent.
                SearchResultWrapper wrapper = service.search(
                        getAuthenticationToken(),
                        query,
                        pageNumber,
                        true,
                        sideloads).execute(cancellationSignal);
                // PagedData gets one element, the whole wrapper, not the individual results. The
                // page number is echoed from the argument, so page 3 in gives page 3 out whatever
                // the server returns.
                return new PagedData<>(Collections.singletonList(wrapper),
                        pageNumber, wrapper.getCount(), wrapper.hasNextPage(), wrapper.hasPreviousPage());
            }
        });
    }

    @Override
    public ZendeskTask<PagedData<SearchResultWrapper>> incrementalSearch(final int perPage,
                                                                         final int pageNumber,
                                                                         final SearchResultType resultType,
                                                                         final String searchTerm,
                                                                         final IncrementalFilter filter) {
        return ZendeskTask.from(new Task<PagedData<SearchResultWrapper>>() {
            @Override
            public PagedData<SearchResultWrapper> call(CancellationSignal cancellationSignal) throws Exception {
                // Query assembles the query string from the search term and the filter when the
                // task runs.
                String query = new Query()
                        .withSearchTerm(searchTerm)
                        .withFilter(filter)
                        .build();
                // resultType must not be null, since getApiVal is called on it. Its API value goes
                // to the service alongside the page size and page number.
                SearchResultWrapper wrapper = service.incrementalSearch(
                        getAuthenticationToken(),
                        perPage,
                        pageNumber,
                        resultType.getApiVal(),
                        query).execute(cancellationSignal);
                return new PagedData<>(Collections.singletonList(wrapper), pageNumber, wrapper.getCount(),
                        wrapper.hasNextPage(), wrapper.hasPreviousPage());
            }
        });
    }

    @Override
    public ZendeskTask<List<Ticket>> searchForProblemTickets(String query) {
        return ZendeskTask.from(new Task<List<Ticket>>() {
            @Override
            public List<Ticket> call(CancellationSignal cancellationSignal) throws Exception {
                // Not paged: the query is sent as given and the wrapper's ticket list is returned
                // directly.
                TicketsWrapper wrapper = service.searchForProblemTickets(
                        getAuthenticationToken(), query).execute(cancellationSignal);
                return wrapper.getTickets();
            }
        });
    }
}
