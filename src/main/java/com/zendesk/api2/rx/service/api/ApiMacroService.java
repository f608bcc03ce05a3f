/*
 * Retrofit endpoints for listing active macros page by page and for fetching the result of
 * applying a macro, either on its own or against one ticket.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.MacroListResponse;
import com.zendesk.api2.model.internal.MacroResultResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiMacroService {
    @GET("/api/v2/macros/active.json")
    Observable<MacroListResponse> getMacroList(
            @Header("Authorization") String authorization,
            @Query("page") int page
    );

    @GET("/api/v2/macros/{id}/apply.json")
    Observable<MacroResultResponse> applyMacro(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * This overload of applyMacro is chosen when two longs are passed: ticket id first, then macro
     * id. Swapping them still compiles because both are long.
     */
    @GET("/api/v2/tickets/{ticket_id}/macros/{id}/apply.json")
    Observable<MacroResultResponse> applyMacro(
            @Header("Authorization") String authorization,
            @Path("ticket_id") long ticket_id,
            @Path("id") long id
    );
}
