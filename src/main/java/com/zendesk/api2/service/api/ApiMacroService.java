/*
 * Declares the macro requests: listing active macros page by page, and applying a macro by id.
 * applyMacro is overloaded. Without a ticket id it calls the account-level apply endpoint; with
 * one it calls the endpoint nested under that ticket. Both overloads are GET requests returning a
 * MacroResultResponse.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.MacroListResponse;
import com.zendesk.api2.model.internal.MacroResultResponse;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiMacroService {

    @GET("/api/v2/macros/{id}/apply.json")
    ZendeskTask<MacroResultResponse> applyMacro(@Header("Authorization") String authenticationToken,
                                                @Path("id") long macroId);

    @GET("/api/v2/tickets/{ticket_id}/macros/{id}/apply.json")
    ZendeskTask<MacroResultResponse> applyMacro(@Header("Authorization") String authenticationToken,
                                                @Path("ticket_id") long ticketId,
                                                @Path("id") long macroId);

    @GET("/api/v2/macros/active.json")
    ZendeskTask<MacroListResponse> getMacroList(@Header("Authorization") String authenticationToken,
                                                @Query("page") int page);
}
