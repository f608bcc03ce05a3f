package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.MacroListResponse;
import com.zendesk.api2.model.internal.MacroResultResponse;

import e.c.f;
import e.c.i;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * The page is sent as given. Callers stop paging based on the response.
 */
public interface ApiMacroService {
    @f(a = "/api/v2/macros/active.json")
    e_2<MacroListResponse> getMacroList(
            @i(a = "Authorization") String authorization,
            @t(a = "page") int page
    );

    /**
     * Applies a macro with no ticket context.
     */
    @f(a = "/api/v2/macros/{id}/apply.json")
    e_2<MacroResultResponse> applyMacro(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    /**
     * This overload applies the macro to a given ticket. Both ids are longs, so argument order
     * matters: ticket first, then macro.
     */
    @f(a = "/api/v2/tickets/{ticket_id}/macros/{id}/apply.json")
    e_2<MacroResultResponse> applyMacro(
            @i(a = "Authorization") String authorization,
            @s(a = "ticket_id") long ticket_id,
            @s(a = "id") long id
    );
}
