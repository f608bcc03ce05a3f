package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.SearchResultWrapper;
import com.zendesk.api2.model.internal.TicketsWrapper;

import e.c.f;
import e.c.i;
import e.c.o;
import e.c.t;

import rx.e_2;

/**
 * filterHelpCenterResults is sent as the disable_helpcenter flag, so true drops help center
 * results.
 */
public interface ApiSearchService {
    @f(a = "/api/v2/search.json")
    e_2<SearchResultWrapper> search(
            @i(a = "Authorization") String authorization,
            @t(a = "query") String query,
            @t(a = "page") int page,
            @t(a = "disable_helpcenter") boolean filterHelpCenterResults,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/search/incremental")
    e_2<SearchResultWrapper> incrementalSearch(
            @i(a = "Authorization") String authorization,
            @t(a = "per_page") int perPage,
            @t(a = "page") int page,
            @t(a = "type") String type,
            @t(a = "query", b = true) String query
    );

    /**
     * The text is sent as a query parameter even though this endpoint is not a fetch.
     */
    @o(a = "/api/v2/problems/autocomplete.json")
    e_2<TicketsWrapper> searchForProblemTickets(
            @i(a = "Authorization") String authorization,
            @t(a = "text") String text
    );
}
