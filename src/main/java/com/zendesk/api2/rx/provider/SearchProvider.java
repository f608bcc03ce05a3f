/*
 * Search queries returning Observables: a problem-ticket search that emits a plain list, a general
 * paged search, and an incremental search.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.PagedData;
import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.search.SearchResultType;
import com.zendesk.api2.model.search.filter.IncrementalFilter;
import com.zendesk.api2.model.ticket.Ticket;

import java.util.List;

import rx.Observable;

public interface SearchProvider {
    Observable<List<Ticket>> searchForProblemTickets(String searchTerm);

    Observable<PagedData<SearchResultWrapper>> search(String query, int page);

    /**
     * Unlike search, this takes an explicit page size, a result type and an IncrementalFilter, and
     * page comes before query.
     */
    Observable<PagedData<SearchResultWrapper>> incrementalSearch(int page, int perPage, SearchResultType searchResultType, String query, IncrementalFilter filter);
}
